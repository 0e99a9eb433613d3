/*
 * Lists the user's personal repair requests in pages from the repairs-comment endpoint. Pulling
 * down reloads page 1, and pulling up appends the next page. toGetData turns each JSON entry into
 * a PersonalRepairMode and keeps it in personalRepairList; the adapter shows that list, and the
 * item click reads it by position to open PersonalRepairDetail. The page field is shared by both
 * gestures: a header refresh resets it to 1, a footer refresh advances it, and a failed footer
 * load steps it back. The commit button opens PersonalReActivity.
 */
package com.dralezo.qinlaile.activity.propertyreqair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.PersonalRepairAdapter;
import com.dralezo.qinlaile.activity.bean.PersonalRepairMode;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalRepairListActivity extends Activity implements
        View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private Context context;
    private LayoutInflater mInflater;
    ListView personallist;
    private TextView noData;
    private PersonalRepairAdapter personalRepairAdapter;
    private List<PersonalRepairMode> personalRepairList;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Last page requested: 1 after a header refresh, raised by each footer refresh.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personallist);
        InitTopView.initTop("个人报修", this);
        context = getApplicationContext();
        mInflater = LayoutInflater.from(context);
        personalRepairList = new ArrayList<PersonalRepairMode>();
        initviews();
    }

    RelativeLayout personal_commit;

    /**
     * 初始化控件
     */
    private void initviews() {
        findViewById(R.id.personal_commit).setOnClickListener(this);
        personallist = (ListView) findViewById(R.id.personallist);
        personallist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes personalRepairList directly, which lines up with the rows
                // because the adapter is given this same list.
                PersonalRepairMode mode = personalRepairList.get(position);
				Intent intent = new Intent(context,PersonalRepairDetail.class);
				intent.putExtra("id",mode.id);
                // The bean already carries the formatted time and the prefixed image URL, so the
                // detail screen can draw its header before its own request returns.
                intent.putExtra("bean",mode);
				startActivityForResult(intent, 10008);
            }
        });
        noData = (TextView) findViewById(R.id.nodata);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.personallist_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // The first load replaces the list with page 1.
        toGetData(null, 1);
    }

    /**
     * 网络请求获取报修列表
     */
    public void toGetData(final String isMore, int index) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("page", index + "");
        new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
                "App/repairsCommentList.html?type=person", this, paramsMap,
                new ConnectUtil.CallBack() {
                    @Override
                    public void onSuccessCallBack(String resault) {
                        // Both spinners are ended whichever gesture started the load, since one
                        // request path serves both.
                        mPullToRefreshView.onFooterRefreshComplete();
                        mPullToRefreshView.onHeaderRefreshComplete();
                        JSONObject json;
                        try {
                            json = new JSONObject(resault);
                            Integer code = json.getInt("code");
                            if (code == 10000) {
                                if (!"ismore".equals(isMore)) {
                                    personalRepairList.clear();
                                }
                                JSONArray array = json.getJSONArray("lists");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObj = array.getJSONObject(i);
                                    PersonalRepairMode personalrepair = new PersonalRepairMode();
                                    personalrepair.img = new ArrayList<String>();
                                    personalrepair.img.clear();
                                    personalrepair.id = jsonObj.getString("id");
                                    personalrepair.mid = jsonObj.getString("mid");
                                    // Each entry gets exactly one image URL with the site prefix,
                                    // whereas headimg is stored raw and prefixed later by the
                                    // detail screen when it is relative.
                                    personalrepair.img.add("http://www.repair-service.example/" + jsonObj.getString("img"));
                                    personalrepair.desc = jsonObj.getString("desc");
                                    String add_time = jsonObj.getString("add_time");
                                    // add_time is turned from a numeric timestamp string into
                                    // display text here, so the detail screen shows it as it is.
                                    long dateTemp = Long.valueOf(add_time);
                                    String time = DateUtil.longToDateTime(dateTemp,
                                            "yyyy-MM-dd HH:mm:ss");
                                    personalrepair.add_time = time;
                                    personalrepair.name = jsonObj.getString("name");
                                    personalrepair.headimg = jsonObj.getString("headimg");
                                    personalrepair.status = jsonObj.getString("status");

                                    personalRepairList.add(personalrepair);
                                }
                                // The adapter is created once and reused; later loads only hand it
                                // the list again.
                                if (personalRepairAdapter == null) {
                                    personalRepairAdapter = new PersonalRepairAdapter(
                                            PersonalRepairListActivity.this, personalRepairList);
                                    personallist.setAdapter(personalRepairAdapter);
                                }
                                personalRepairAdapter.setData(personalRepairList);
                            }else if (code == 10007){
                                if ("ismore".equals(isMore)) {
                                    ToastUtil.mackToastSHORT("没有更多数据", context);
                                } else {
                                    noData.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailureCallBack(HttpException e, String resault) {
                        mPullToRefreshView.onFooterRefreshComplete();
                        mPullToRefreshView.onHeaderRefreshComplete();
                        // Only footer loads pass a non-null isMore, so only they undo the page
                        // advance; a failed header load leaves page at 1.
                        if (isMore != null) {
                            page--;
                        }
                    }
                }, 1, "正在加载");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, PersonalReActivity.class);
        startActivity(intent);

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page advances before the result is known; it steps back if the request fails, and
        // stays advanced if the reply is 10007.
        page++;
        toGetData("ismore", page);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Reset so that the next footer refresh asks for page 2.
        page = 1;
        toGetData(null, 1);
    }
}
