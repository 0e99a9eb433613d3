/*
 * Shows paged community announcements with pull-to-refresh and opens a detail screen for a tapped
 * item. Each request sends the "curent_country" preference as vid and the page number as pnum. The
 * page field is shared by three paths: the header pull resets it to 1, the footer pull increments
 * it, and the failure callback steps it back. A successful response replaces the adapter data with
 * that page's items only, and both refresh indicators are ended on success and on failure.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.ResidentialBulletinAdapter;
import com.dralezo.qinlaile.activity.bean.Residential_bulletin;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区公告页面
 * 
 * 
 */
public class ResidentialBulletinActivity extends Activity implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private ListView mListView;// 小区公告的ListView
	private ResidentialBulletinAdapter mAdapter; // 小区公告的适配器
	private TextView nodata;// 没有数据
	private PullToRefreshView mRefresh;
	private List<Residential_bulletin> list;// 小区公告的数据集合
	/**
	 * Holds the page last requested. It starts at 1 and is kept at 1 or above after a failure.
	 */
	private int page = 1;
	/**
	 * Holds the last "has_next" value from the server. A value of 1 triggers the "no more" toast.
	 */
	private int has_next = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.residential_bulletin);
		InitTopView.initTop("小区公告", ResidentialBulletinActivity.this);
		if (mAdapter == null) {
			mAdapter = new ResidentialBulletinAdapter(
					ResidentialBulletinActivity.this);
		}
		initView();
		toGetData(page);
	}

	private void toGetData(int index) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		String vid = SHPUtils.getParame(ResidentialBulletinActivity.this,
				"curent_country");
		paramsMap.put("vid", vid);
		paramsMap.put("pnum", index+"");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/announceList.html", this, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// Both indicators are closed before parsing, so they stop even when the
						// code is not 10000 or the body fails to parse.
						mRefresh.onHeaderRefreshComplete();
						mRefresh.onFooterRefreshComplete();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if(code==10000){
								 has_next= json.getInt("has_next");
								 // A has_next of 1 only shows the toast; the items in this same
								 // response are still loaded below.
								 if(1==has_next){
								 ToastUtil.mackToastSHORT("没有更多", ResidentialBulletinActivity.this);
								 }
								// The list is rebuilt for each response, so after a footer pull it
								// holds only the newest page, and row taps index into it.
								list = new ArrayList<Residential_bulletin>();
								JSONArray arr = json.getJSONArray("lists");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject josnObj = arr.getJSONObject(i);
									Residential_bulletin resi = new Residential_bulletin();
									resi.setBulletinId(josnObj.getString("id"));
									resi.setTitle(josnObj.getString("title"));
									resi.setContent(josnObj.getString("content"));
									resi.setTime(josnObj.getString("add_time"));
									list.add(resi);
								}
								mAdapter.setData(list);
								// The adapter is attached again after every setData call, not only
								// the first time.
								mListView.setAdapter(mAdapter);
							}else if(code==10007){
								// Code 10007 hides the list and shows the empty-data text in its
								// place.
								mListView.setVisibility(View.GONE);
								nodata.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						mRefresh.onHeaderRefreshComplete();
						mRefresh.onFooterRefreshComplete();
						// Example: a footer pull from page 2 requests page 3; if that fails, page
						// becomes max(1, 2) = 2. A failed header request for index 1 leaves page
						// at 1.
						page = Math.max(1, index - 1);
					}
				}, 1, "正为您获取小区公告");
	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.residential_list);
		mListView.setOnItemClickListener(this);
		nodata = (TextView) findViewById(R.id.nodata);
		mRefresh = (PullToRefreshView) findViewById(R.id.residential_refresh);
		mRefresh.setOnHeaderRefreshListener(this);
		mRefresh.setOnFooterRefreshListener(this);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting first makes this request, and any later footer pull, count from the first
		// page.
		page = 1;
		toGetData(page);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page is advanced before the request; a failed request rolls it back, so the next
		// footer pull asks for the same page again.
		page++;
		toGetData(page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ResidentialBulletinActivity.this,
				ResidentDetailActivity.class);
		// Uses the same "vid" key that ResidentDetailActivity reads and then sends as "aid".
		intent.putExtra("vid", list.get(position).getBulletinId());
		startActivity(intent);
	}
}
