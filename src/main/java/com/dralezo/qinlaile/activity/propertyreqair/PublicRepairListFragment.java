/*
 * Shows a paged list of public-area repair posts in a pull-to-refresh list, and opens the posting
 * screen when the commit button is tapped. Each load posts a page number to the server and parses
 * the JSON reply into CommunityMode rows. A pull-down load clears the list, while a pull-up load
 * appends to it. The shared page field is raised on pull-up and reset to 1 on pull-down, and it is
 * stepped back when a pull-up request fails.
 */
package com.dralezo.qinlaile.activity.propertyreqair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.PublicRepairAdapter;
import com.dralezo.qinlaile.activity.bean.CommunityMode;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**公区报修列表页对应的Fragment*/
public class PublicRepairListFragment extends Fragment implements View.OnClickListener ,PullToRefreshView.OnHeaderRefreshListener ,PullToRefreshView.OnFooterRefreshListener{

	private Activity activity;
	private Context ctx;
	private View view;
	private LayoutInflater mInflater;
	private PullToRefreshView mPullToRefreshView;//下拉刷新
	ListView publiclist;
	RelativeLayout publicre_commit;
	private PublicRepairAdapter publicRepairAdapter;
	/**
	 * One list instance is created once and then cleared and refilled rather than replaced, so the
	 * adapter that was given it keeps seeing current rows.
	 */
	private List<CommunityMode> publicRepairList;
	private TextView noData;// 无数据提示
	/**
	 * Page number of the latest request, 1-based and starting at 1, which is also the page the
	 * first load asks for.
	 */
	private int  page=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();// 宿主activity
		ctx = activity.getApplicationContext();
		mInflater=LayoutInflater.from(ctx);
		publicRepairList=new ArrayList<CommunityMode>();
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view =mInflater.inflate(R.layout.publiclist, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view.findViewById(R.id.publicre_commit).setOnClickListener(this);
		publiclist=(ListView) view.findViewById(R.id.publiclist);
		noData = (TextView) view.findViewById(R.id.nodata);// 无数据提示	
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.publiclist_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		// The first load passes a null mode, so it replaces any rows instead of appending to them.
		toGetData(null,1);

	}

	/**刷新指定行的数据 */
	public void Refresh(CommunityMode wyb_mode,int line_num){
		// The adapter is only created after the first successful response with code 10000, so this
		// must not be called before rows have loaded.
		publicRepairAdapter.refresh(wyb_mode,line_num);
	}

	/**获得数据*/
	public void toGetData(final String isMore,final int page) {
		HashMap<String, String> paramsMap=new HashMap<String, String>();
		paramsMap.put("page", page+"");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,"App/repairsCommentList.html?type=public",
				activity, paramsMap, new ConnectUtil.CallBack() {
			@Override
			public void onSuccessCallBack(String result) {
				// The same callback serves both gestures, so both indicators are stopped and
				// whichever one is active ends.
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				try {
					JSONObject json=new JSONObject(result);
					int code=json.getInt("code");
					//10007:没有数据， 10000：成功
					if(code==10000){
						// For example, loading page 2 in "ismore" mode keeps page 1's rows and
						// adds the new ones after them, while a refresh clears the list and starts
						// again from page 1.
						if(!"ismore".equals(isMore)){//如果时刷新，则清除掉原来的集合
							publicRepairList.clear();
						}
						JSONArray array = json.getJSONArray("lists");
						for(int i=0;i<array.length();i++){
							JSONObject jsonObj = array.getJSONObject(i);
							CommunityMode publicrepair=new CommunityMode();
							publicrepair.imgList=new ArrayList<String>();//图片集合
							
							publicrepair.imgList.clear();
							publicrepair.postId=jsonObj.getString("id");
							publicrepair.userId = jsonObj.getString("mid");
							publicrepair.imgList.add("http://www.repairs.example/" + jsonObj.getString("img"));
							publicrepair.content = jsonObj.getString("desc");
							String add_time=jsonObj.getString("add_time");
							// add_time is read as a number and formatted as a local date-time
							// string for display.
							String time= DateUtil.longToDateTime(Long.valueOf(add_time), "yyyy-MM-dd HH:mm:ss");
							publicrepair.time=time;
							publicrepair.name=jsonObj.getString("name");
							publicrepair.headPath=jsonObj.getString("headimg");
							publicrepair.support_count=jsonObj.getInt("support");
							publicrepair.is_support=jsonObj.getBoolean("is_support");
							publicrepair.comment_count= jsonObj.getInt("comment_count");
							publicrepair.status=jsonObj.getString("status");
							publicRepairList.add(publicrepair);
						}
						//数据刷新操作
						if(publiclist.getAdapter() == null){
							publicRepairAdapter = new PublicRepairAdapter(activity,publicRepairList);
							publiclist.setAdapter(publicRepairAdapter);
						}
						publicRepairAdapter.setData(publicRepairList);
					}else if(code==10007){
						// A 10007 reply in load-more mode keeps the current rows and only shows a
						// toast, while a refresh or first load shows the no-data text.
						if("ismore".equals(isMore)){
							ToastUtil.mackToastSHORT("没有更多数据", getActivity());
						} else {
							//没有数据
							noData.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailureCallBack(HttpException e, String arg1) {
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				if (isMore != null) {
					// The parameter named page shadows the field, so the field is reached through
					// the outer instance; a refresh (null mode) leaves it at 1.
					PublicRepairListFragment.this.page--;
				}
			}
		}, 1, "正在加载");
	}
	
	/**
	 * 点击后打开PublicReActivity
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(ctx,PublicReActivity.class);
		activity.startActivity(intent);
		
	}

	/**上拉加载*/
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page number advances before the request is sent; a failed request steps it back, and
		// a pull-down refresh resets it to 1.
		page++;
		// The "ismore" marker makes the success path append rows rather than clear them.
		toGetData("ismore",page);
	}

	/**下拉刷新*/
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page=1;
		toGetData(null,page);
	}

}
