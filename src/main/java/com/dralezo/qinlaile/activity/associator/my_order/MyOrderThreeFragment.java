/*
 * Shows a pull-to-refresh list of orders fetched from the server with status 1, one page per
 * request. onActivityCreated wires the views and loads page 1. Header pulls, and a non-null result
 * from the detail screen, reload page 1; footer pulls ask for the next page. toGetData posts the
 * request, and its callback parses the JSON lists array into MyOrder objects. It replaces or
 * appends to mList before handing it to the adapter. Tapping a row opens OrderDetailActivity with
 * that row's MyOrder.
 */
package com.dralezo.qinlaile.activity.associator.my_order;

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
import com.dralezo.qinlaile.activity.bean.MyOrder;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderThreeFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private View view;
	private Activity activity;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Rows shown by the list; toGetData replaces or extends it, and onItemClick reads it by
	 * position.
	 */
	private List<MyOrder> mList;
	/**
	 * Last page that loaded with code 10000; starts at 1 and is reset to 1 by a header refresh and
	 * by a detail-screen result.
	 */
	private int page = 1;
	private PullToRefreshView mPullToRefreshView;
	private int hash_next;
	private ListView mListView;
	private MyOrderOneAdapter mMyOrderOneAdapter;
	private TextView nodata;
	private RelativeLayout nodataRela;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this.getActivity();
		// The application context, not the Activity, is kept and later used for the inflater,
		// adapter, toast and intent.
		this.context = this.activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<MyOrder>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates with the inflater built in onCreate, so onCreate must have run first; the
		// inflater passed in is not used.
		this.view = mInflater.inflate(R.layout.myorderfragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		nodata = (TextView) view.findViewById(R.id.nodata);
		nodata.setText("暂无数据");
		nodataRela = (RelativeLayout) view.findViewById(R.id.nodata_Rela);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.order_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.order_list);
		mListView.setOnItemClickListener(this);
		mMyOrderOneAdapter = new MyOrderOneAdapter(context);
		mListView.setAdapter(mMyOrderOneAdapter);
		// A null loadMode makes this first load replace mList.
		toGetData(page, null);
	}

	/**
	 * The page parameter shadows the field; the field takes its value only after a response with
	 * code 10000.
	 */
	private void toGetData(int page, final String loadMode) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("curNum", page + "");
		// Sends status 1, where MyOrderTwoFragment sends 0 to the same endpoint.
		paramsMap.put("status", 1 + "");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/myBooking.html?act=ajax", activity, paramsMap, new ConnectUtil.CallBack() {

			@Override
			public void onSuccessCallBack(String result) {
				// Both indicators are stopped before any parsing, whichever pull started the
				// request.
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 10000) {
						nodataRela.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.VISIBLE);
						// Only the exact string more appends; null or any other value clears
						// mList, so page 1 replaces the rows.
						if (!"more".equals(loadMode)) {
							mList.clear();
						}
						JSONArray array = json.getJSONArray("lists");

						for (int i = 0; i < array.length(); i++) {
							// Runs once per item, so with an empty lists array the nodata text
							// keeps its visibility.
							nodata.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
							JSONObject jsonO = array.getJSONObject(i);
							MyOrder myR = new MyOrder();
							jsonO.getString("id");
							// getString throws JSONException when a key is absent; the loop then
							// ends at that item and the page update below is skipped.
							myR.setComplateTime(jsonO.getString("complete_time"));
							myR.setOrder_sn_Id(jsonO.getString("order_sn"));
							myR.setOrderAdress(jsonO.getString("service_addr"));
							myR.setOrderBookimgtime(jsonO.getString("booking_time"));
							myR.setOrderDes(jsonO.getString("desc"));
							myR.setOrderId(jsonO.getString("id"));
							myR.setOrderScore(jsonO.getString("score"));
							myR.setOrderStatus(jsonO.getString("status"));
							myR.setOrderStatusName(jsonO.getString("status_name"));
							myR.setOrderTel(jsonO.getString("tel"));
							myR.setOrderTypeId(jsonO.getString("t_id"));
							myR.setOrderTypeName(jsonO.getString("t_name"));
							myR.setOrdervaluate(jsonO.getString("content"));
							myR.setWorker_Name(jsonO.getString("worker_name"));
							myR.setPayTime(jsonO.getString("pay_time"));
							myR.setPayPrice(jsonO.getString("money"));
							mList.add(myR);
						}
						MyOrderThreeFragment.this.page = page;
						mMyOrderOneAdapter.setData(mList);
						// setData skips an empty list, which mList may be after the clear.
						mMyOrderOneAdapter.notifyDataSetChanged();
					} else if (json.getInt("code") == 10007) {
						// Code 10007 on a replace load shows the empty layout, hides the list and
						// leaves mList as it is. On a more load it only toasts, so page stays.
						// Other codes only stop the indicators.
						if (!"more".equals(loadMode)) {
							nodataRela.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
						} else {
							ToastUtil.mackToastSHORT("没有更多", context);
						}
					}

				} catch (JSONException e) {
					mPullToRefreshView.onFooterRefreshComplete();
					mPullToRefreshView.onHeaderRefreshComplete();
					// mList may already be cleared or partly filled.
					mMyOrderOneAdapter.notifyDataSetChanged();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailureCallBack(HttpException e, String result) {
				// Failure leaves mList and page unchanged.
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1, "正在加载数据");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		// position indexes mList directly, so it has to match the adapter's rows.
		intent.putExtra("bean", mList.get(position));
		startActivityForResult(intent, 10004);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked; any non-null result reloads page 1.
		if (data != null) {
			page = 1;
			toGetData(page, null);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		toGetData(page, null);
	}

	/**
	 * If the next page returns 10007, page stays put, so every later pull asks for that same page
	 * again.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With page at 1 this asks for page 2. page becomes 2 only once that page loads.
		toGetData(page + 1, "more");
	}
}
