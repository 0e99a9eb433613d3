/*
 * Shows a paged list of forum posts, either the whole forum (type 1) or the user's own posts (any
 * other type). toGetDatas posts the page number through ConnectUtil, parses the JSON reply into
 * CommunityMode objects and hands the shared communityList to the adapter. A pull-down resets page
 * to 1 and replaces the list, and a pull-up increments page and appends to it. Returning from
 * MyPost with a result reloads page 1. A receiver registered in onCreate and unregistered in
 * onDestroy updates a single row from a broadcast bean and position.
 */
package com.dralezo.qinlaile.activity.community_forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.CommunityForumAdapter;
import com.dralezo.qinlaile.activity.bean.CommunityMode;
import com.dralezo.qinlaile.activity.communitybbs.MyPost;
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

/**
 *
 * 社区论坛
 */
public class CommunityForumActivity extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private ListView mListView;//社区论坛的ListView
    private List<CommunityMode> communityList;//数据源
    private CommunityForumAdapter communityForumAdapter;//适配器
    private PullToRefreshView mPullToRefreshView;//下拉刷新的View
    private TextView noData;
    /**
     * Last page requested: a header refresh sets it to 1, a footer refresh increments it before
     * the request, and a failed request with non-null isMore decrements it again.
     */
    private int page = 1;
    /**
     * 1 selects the forum feed; every other value, including the default -1 when the extra is
     * missing, selects "my posts".
     */
    private int type;
    private myb dataChangeReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communityforum);
        mListView = (ListView) findViewById(R.id.community_list);
        //获取的是社区论坛还是我的帖子
        type = getIntent().getIntExtra("type", -1);
        if(type == 1) {
            InitTopView.initTop("社区论坛", this);//初始化头部View
        } else {
            InitTopView.initTop("我的帖子", this);//初始化头部View
        }
        communityList = new ArrayList<>();

        findViewById(R.id.write_post_img).setOnClickListener(this);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.community_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        noData = (TextView) findViewById(R.id.nodata);

        // The adapter gets the same type, so it can render rows differently for the two modes.
        if(communityForumAdapter == null) communityForumAdapter = new CommunityForumAdapter(this, type);
        mListView.setAdapter(communityForumAdapter);
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("dataischange");
        dataChangeReceiver = new myb();
        // Registered here and released in onDestroy; the two must stay paired, or the receiver
        // leaks or unregistering throws.
        registerReceiver(dataChangeReceiver, filter);
        toGetDatas(null, 1);//联网获取社区论坛的数据
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(dataChangeReceiver);
        super.onDestroy();
    }

    /**
     * 向服务器获取社区论坛的数据
     * @param isMore 下拉刷新还是上拉加载更多
     * @param page 第几页
     */
    private void toGetDatas(final String isMore, int page) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Sent as a string, e.g. page 2 becomes "2".
        paramsMap.put("page", page + "");
        String url;
        if(type != 1) {//我的帖子
            url = "App/forum.html?act=mySelf";
        } else {//社区论坛
            url = "App/forum.html";
        }
        new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
                url,
                CommunityForumActivity.this,
                paramsMap,
                new ConnectUtil.CallBack() {
                    @Override
                    public void onSuccessCallBack(String result) {
                        // Both indicators are stopped whichever gesture started the request, since
                        // the callback does not know which one it was.
                        mPullToRefreshView.onFooterRefreshComplete();
                        mPullToRefreshView.onHeaderRefreshComplete();
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            if(code == 10000) {//请求成功
                                // A refresh or first load replaces the rows, while "ismore"
                                // appends the new page after the existing ones.
                                if(!"ismore".equals(isMore)) {//不是加载更多，清空列表
                                    communityList.clear();
                                }
                                JSONArray array = json.getJSONArray("lists");
                                for(int i = 0; i < array.length(); i ++ ) {
                                    JSONObject jsonObj = array.getJSONObject(i);
                                    CommunityMode community = new CommunityMode();
                                    community.name = jsonObj.getString("name");//帖子的标题
                                    community.comment_count = jsonObj.getInt("comment_count");//评论数
                                    community.support_count = jsonObj.getInt("support_count");//点赞数
                                    String add_time = jsonObj.getString("add_time");//添加的时间
                                    // add_time arrives as a numeric string and is turned into
                                    // formatted text such as "yyyy-MM-dd HH:mm:ss" for display.
                                    String time = DateUtil.longToDateTime(Long.valueOf(add_time), "yyyy-MM-dd HH:mm:ss");
                                    community.time = time;
                                    community.postId = jsonObj.getString("id");
                                    //用户头像，相对路径时补全地址
                                    String headpath = jsonObj.getString("headimg");
                                    // Paths without "http" are treated as relative, so
                                    // "upload/a.jpg" becomes the site prefix plus "upload/a.jpg";
                                    // absolute URLs are kept.
                                    if(!headpath.contains("http")) {
                                        headpath = "http://www.shop.example/" + headpath;
                                    }
                                    community.headPath = headpath;
                                    community.userId = jsonObj.getString("user_id");//用户Id
                                    community.is_support = jsonObj.getBoolean("is_support");//是否点赞
                                    community.content = jsonObj.getString("content");
                                    String imgs = jsonObj.getString("imgs");
                                    // imgs is read as a string first, so a JSON null (which reads
                                    // as "null") or an empty value skips parsing and leaves
                                    // imgList null.
                                    if(!"null".equals(imgs) && !"".equals(imgs)) {
                                        JSONArray arr = jsonObj.getJSONArray("imgs");
                                        community.imgList = new ArrayList<>();
                                        for(int j = 0; j < arr.length(); j ++ ) {
                                            JSONObject image = arr.getJSONObject(j);
                                            // Image src values are always prefixed, unlike
                                            // headimg, which is checked for "http".
                                            String path = "http://www.shop.example/" + image.getString("src");
                                            community.imgList.add(path);//图片地址的添加
                                        }
                                    }
                                    communityList.add(community);
                                }
                                // The whole accumulated list is passed after every successful
                                // page, not just the new rows.
                                communityForumAdapter.setData(communityList);
                                noData.setVisibility(View.GONE);
                            } else if(code == 10007) {//已经没有数据咯
                                // On load-more, a toast says there is no more data. On refresh,
                                // the placeholder is shown while communityList is left unchanged.
                                if("ismore".equals(isMore)) {
                                    ToastUtil.mackToastSHORT("没有更多数据", CommunityForumActivity.this);
                                } else {
                                    noData.setVisibility(View.VISIBLE);//将占位图显示出来
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged, and setData is skipped for this reply.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailureCallBack(HttpException e, String result) {
                        mPullToRefreshView.onFooterRefreshComplete();
                        mPullToRefreshView.onHeaderRefreshComplete();
                        // Rolls back the increment from onFooterRefresh: a failed page 3 returns
                        // page to 2, so the next pull-up asks for page 3 again.
                        if (isMore != null) {
                            CommunityForumActivity.this.page--;
                        }
                    }
                },
                1,
                "正在加载"
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.write_post_img:
                Intent intent = new Intent(CommunityForumActivity.this, MyPost.class);
                // 10001 is the request code that onActivityResult checks for.
                startActivityForResult(intent, 10001);
                break;
        }
    }

    /**
     * 重载方法 接受写帖子的activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null result Intent triggers the reload, and resultCode is not examined.
        if(data != null) {
            if(requestCode == 10001) {//写了
                noData.setVisibility(View.GONE);//如果原来之前的占位图，将他隐藏
                page = 1;
                // Page 1 is reloaded with null isMore, so the list is replaced and the new post
                // shows up.
                toGetDatas(null, page);
            }
        }
    }

    //监听器，下拉刷新
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        toGetDatas(null, page);
    }

    //监听器，上拉加载更多
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The increment happens before the request, e.g. 1 becomes 2 and page 2 is requested; a
        // failure undoes it.
        page ++;
        toGetDatas("ismore", page);
    }

    /**
     * 广播接收
     */
    public class myb extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object bean;
            try {
                // Deserializing the extra can throw at runtime, so a bad payload is simply
                // ignored.
                bean = intent.getSerializableExtra("bean");
            } catch (RuntimeException e) {
                return;
            }
            if(!(bean instanceof CommunityMode)) {
                return;
            }
            CommunityMode mode = (CommunityMode) bean;
            int posi = intent.getIntExtra("posi", -1);
            // A position outside the current list, such as one from before a refresh shrank it, is
            // dropped rather than passed to the adapter.
            if(posi < 0 || posi >= communityList.size()) {
                return;
            }
            communityForumAdapter.refresh(mode, posi);
        }
    }
}
