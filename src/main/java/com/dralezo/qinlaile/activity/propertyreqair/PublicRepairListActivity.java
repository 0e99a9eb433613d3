/*
 * Shows a paged, pull-to-refresh list of public repair posts and opens the report form from a
 * button. Pulling the header reloads page 1 and replaces the list; pulling the footer advances the
 * page and appends its posts. Each page is posted to repairsCommentList and its "lists" array is
 * parsed into CommunityMode items. The adapter is created once and then handed the same list. A
 * local "wyb_repair_change" broadcast updates a single row in place.
 */
package com.dralezo.qinlaile.activity.propertyreqair;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicRepairListActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PublicRepairAdapter publicRepairAdapter;
	private Context context;
	ListView publiclist;
	RelativeLayout publicre_commit;
	private List<CommunityMode> publicRepairList;
	private LayoutInflater mInflater;
	/**
	 * The last page requested, starting at 1; the footer handler raises it and the header handler
	 * resets it.
	 */
	private int page = 1;
	private PullToRefreshView mPullToRefreshView;
	private TextView noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publiclist);
		InitTopView.initTop("公共报修", PublicRepairListActivity.this);
		context = getApplicationContext();
		// One list instance is shared with the adapter; it is cleared and refilled but never
		// replaced.
		publicRepairList = new ArrayList<CommunityMode>();
		initViews();
		// the detail screen sends its changed post back as "wyb_repair_change"
		LocalBroadcastManager.getInstance(this).registerReceiver(publicChange, new IntentFilter("wyb_repair_change"));
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(publicChange);
		super.onDestroy();
	}

	private BroadcastReceiver publicChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "posi" is the row to update and is -1 when the extra is missing.
			Refresh((CommunityMode) intent.getSerializableExtra("bean"), intent.getIntExtra("posi", -1));
		}
	};

	private void initViews() {
		findViewById(R.id.publicre_commit).setOnClickListener(
				PublicRepairListActivity.this);
		publiclist = (ListView) findViewById(R.id.publiclist);
		noData = (TextView) findViewById(R.id.nodata);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.publiclist_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The first load passes a null isMore, so the list is cleared before page 1 is added.
		toGetData(null, 1);// 去解析数据

	}

	// 刷新listview
	public void Refresh(CommunityMode wyb_mode, int line_num) {
		publicRepairAdapter.refresh(wyb_mode, line_num);
	}

	// 获取公共报修list
	public void toGetData(final String isMore, int index) {
		// App/repairsCommentList.html?type=public&page=1
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("page", index + "");
		ConnectUtil util = new ConnectUtil();
		util.toConntectServer(HttpRequest.HttpMethod.POST,
				"App/repairsCommentList.html?type=public",
				PublicRepairListActivity.this, paramsMap, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						// Both spinners are stopped so that whichever one started the request
						// ends, on success or failure.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 10000) {
								// Only an "ismore" call appends; a header refresh or the first
								// load starts from an empty list.
								if (!"ismore".equals(isMore)) {
									publicRepairList.clear();
								}
								JSONArray array = json.getJSONArray("lists");
							
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObj = array.getJSONObject(i);
									CommunityMode publicrepair = new CommunityMode();
									publicrepair.imgList = new ArrayList<String>();
									publicrepair.imgList.clear();
									publicrepair.postId = jsonObj
											.getString("id");
									publicrepair.userId = jsonObj
											.getString("mid");
									// Each post carries one image, made from the relative "img"
									// path with a fixed host prefix.
									publicrepair.imgList.add("http://www.app-host.example/"
											+ jsonObj.getString("img"));
									publicrepair.content = jsonObj
											.getString("desc");
									String add_time = jsonObj
											.getString("add_time");
									// The numeric "add_time" string is parsed to a long and
									// formatted with the pattern shown.
									String time = DateUtil
											.longToDateTime(
													Long.valueOf(add_time),
													"yyyy-MM-dd HH:mm:ss");
									publicrepair.time = time;
									publicrepair.name = jsonObj
											.getString("name");
									publicrepair.headPath = jsonObj
											.getString("headimg");
									publicrepair.support_count = jsonObj
											.getInt("support");
									publicrepair.is_support = jsonObj
											.getBoolean("is_support");
									publicrepair.comment_count = jsonObj
											.getInt("comment_count");
									publicrepair.status = jsonObj
											.getString("status");
									publicRepairList.add(publicrepair);
								}

								// The adapter is created on the first successful page; later pages
								// only call setData with the same list.
								if (publicRepairAdapter == null) {
									publicRepairAdapter = new PublicRepairAdapter(
											PublicRepairListActivity.this,
											publicRepairList);
									publiclist.setAdapter(publicRepairAdapter);
								}
								publicRepairAdapter.setData(publicRepairList);
							} else if (code == 10007) {
								if ("ismore".equals(isMore)) {
									ToastUtil.mackToastSHORT("没有更多数据",
											context);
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
						// isMore is non-null only for footer loads, so a failed load-more undoes
						// its page++ and the same page is retried next time.
						if (isMore != null) {
							page--;
						}
					}
				}, 1, "正在加载");

	}

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener, so any click here opens the
		// report form.
		Intent intent = new Intent(context, PublicReActivity.class);
		startActivity(intent);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page is advanced before the request, and rolled back if the request fails.
		page++;
		toGetData("ismore", page);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull always restarts from page 1, which also sends a null isMore so the list is
		// replaced.
		page = 1;
		toGetData(null, page);
	}

}
