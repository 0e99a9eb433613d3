/*
 * Shows a paged, pull-to-refresh list of the user's own repair requests and opens a detail screen
 * for a tapped row. onActivityCreated wires the views and requests page 1. A header pull resets to
 * page 1 and a footer pull asks for the next page, both through toGetData. Each server reply is
 * parsed into PersonalRepairMode objects held in personalRepairList, which the adapter and the
 * row-click handler share, so a row position indexes straight into that list. The page field holds
 * the last page asked for and is stepped back when a load-more request fails.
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
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业报修人
 *
 */
public class PersonalRepairListFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener  {
	private Activity activity;
	private Context context;
	private LayoutInflater mInflater;
	private View view;
	private PullToRefreshView mPullToRefreshView;   // 下拉刷新
	/**
	 * Page number of the newest request, starting at 1. onFooterRefresh raises it and
	 * onHeaderRefresh resets it.
	 */
	private int page = 1;
	
	private TextView  noData;
	ListView personallist;   // 个人的部分
	/**
	 * Created once in onCreate and after that only cleared or appended, so the adapter and the
	 * click handler keep seeing the same list object.
	 */
	private List<PersonalRepairMode> personalRepairList;
	private PersonalRepairAdapter personalRepairAdapter;
	RelativeLayout personal_commit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity =getActivity();
		context = activity.getApplicationContext();
		// Inflater built from the application context; onCreateView uses it instead of the
		// inflater passed in.
		mInflater = LayoutInflater.from(context);
		personalRepairList = new ArrayList<PersonalRepairMode>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = mInflater.inflate(R.layout.personallist, container,false);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view.findViewById(R.id.personal_commit).setOnClickListener(this);
		
		personallist = (ListView) view.findViewById(R.id.personallist);
		personallist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps directly onto personalRepairList because the adapter is backed by
				// that same list.
				PersonalRepairMode bean = personalRepairList.get(position);
				Intent intent = new Intent(context,PersonalRepairDetail.class);
				intent.putExtra("id", bean.id);    // 物业报修ID  
				intent.putExtra("bean", bean);   // 内容详情
				// Started on the host activity, so the result for request code 10008 goes to the
				// activity's onActivityResult rather than to this fragment's.
				activity.startActivityForResult(intent, 10008);
			}
		});
		
		noData = (TextView) view.findViewById(R.id.nodata);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.personallist_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Initial load: a null ismore means the list is replaced, not appended.
		toGetData(null,1);
	}
	
	/**
	 * When ismore equals "ismore" the returned rows are appended; any other value, including null,
	 * clears the list first. The page parameter hides the field of the same name, which is why the
	 * failure path names the field explicitly.
	 */
	public void toGetData(final String ismore,int page){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("page", page+"");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/repairsCommentList.html?type=person",
				activity, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// Both refresh indicators are stopped whichever pull started the request.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 10000) {
								// The list is cleared only after a reply with the success code
								// arrives, so a failed refresh keeps the rows already shown.
								if (!"ismore".equals(ismore)) {
									personalRepairList.clear();
								}
								JSONArray array = json.getJSONArray("lists");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObj = array.getJSONObject(i);
									PersonalRepairMode  personalrepair = new PersonalRepairMode();
									 personalrepair.img = new ArrayList<String>();
									 personalrepair.img.clear();
									 
									personalrepair.id = jsonObj.getString("id");
									personalrepair.mid = jsonObj.getString("mid");
								    // The server sends a relative path, which is joined to a fixed
								    // host prefix to form the row's single image URL.
								    personalrepair.img.add("http://www.repairhost.example/"+jsonObj.getString("img"));
									personalrepair.desc = jsonObj.getString("desc");
									String add_time = jsonObj.getString("add_time");
									// add_time arrives as a string and is parsed as a long before
									// it is formatted with the date pattern.
									String time = DateUtil.longToDateTime(Long.valueOf(add_time), "yyyy-MM-dd HH:mm:ss");
									personalrepair.add_time = time;
									personalrepair.name = jsonObj.getString("name");
									personalrepair.headimg = jsonObj.getString("headimg");
									personalrepair.status = jsonObj.getString("status");
									personalRepairList.add(personalrepair);	
								}
								// An adapter over the same list object is made for each new list
								// view. Later pages only call setData.
								if (personallist.getAdapter() == null) {
									personalRepairAdapter = new PersonalRepairAdapter(activity,
											personalRepairList);
									personallist.setAdapter(personalRepairAdapter);
								}
								personalRepairAdapter.setData(personalRepairList);
							} else if (code == 10007) {
								// For a load-more reply with this code only a toast appears. On a
								// first or refreshed load the empty-state text is shown instead.
								if ("ismore".equals(ismore)) {
									ToastUtil.mackToastSHORT("没有更多数据", getActivity());
								} else {			
									noData.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();	
						// Undoes the increment from onFooterRefresh so the next pull retries the
						// same page: page 2 fails, page returns to 1, and the next pull asks for 2
						// again. A failed header refresh leaves page at 1.
						if (ismore != null) {
							PersonalRepairListFragment.this.page--;
						}
					}
				}, 1, "正在加载");
	}
	
	@Override
	public void onClick(View v) {
	    // personal_commit is the only view registered with this listener, so every click opens the
	    // new-request screen.
	    Intent intent = new Intent(context,PersonalReActivity.class);
	    activity.startActivity(intent);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		page++;
		toGetData("ismore",page);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		toGetData(null,page);
	}

}
