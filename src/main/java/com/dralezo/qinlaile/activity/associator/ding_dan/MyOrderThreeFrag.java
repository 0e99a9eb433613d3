/*
 * Shows a paged list of orders filtered with status "2", filled through a MyOrderOneAdapter. The
 * first load runs in onActivityCreated; after that, pull-down reloads page 1 and replaces the
 * rows, pull-up fetches the next page and appends, and a detail screen returning data also
 * triggers a reload. All requests go through toGetData, whose callback builds Orders with their
 * Product lists into mList and gives that same list to the adapter. The page field is shared
 * between listeners and callbacks, and a next-page load that fails or finds nothing steps it back
 * so the same page is asked for again.
 */
package com.dralezo.qinlaile.activity.associator.ding_dan;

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
import com.dralezo.qinlaile.activity.bean.Orders;
import com.dralezo.qinlaile.activity.bean.Product;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderThreeFrag extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private Activity activity;
	private List<Orders> mList;
	LayoutInflater mInflater;
	ListView mListView;
	PullToRefreshView mPullToRefreshView;
	MyOrderOneAdapter mMyOrderOneAdapter;
	private Context context;
	/**
	 * Last page requested, counting from 1; pull-down resets it, pull-up increments it before
	 * asking, and an unsuccessful next-page load decrements it.
	 */
	private int page = 1;
	private TextView nodata;
	/**
	 * Holds the products of the order being parsed; each order gets a fresh list, so orders never
	 * share one.
	 */
	private List<Product> goodList;
	RelativeLayout nodataRela;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The application context serves the inflater, the adapter, the toast and the Intent for
		// the detail screen.
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<Orders>();
	}

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view is stored because onActivityCreated looks up all child views through it
		// and therefore depends on this running first.
		view = mInflater.inflate(R.layout.myorderfragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		nodata = (TextView) view.findViewById(R.id.nodata);
		nodata.setText("暂无数据");
		nodataRela = (RelativeLayout) view.findViewById(R.id.nodata_Rela);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.order_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.order_list);
		mListView.setOnItemClickListener(this);
		mMyOrderOneAdapter = new MyOrderOneAdapter(context);
		mListView.setAdapter(mMyOrderOneAdapter);
		// Initial request: page is 1 and the null mode clears the list rather than appending.
		toGetData(page, null);
	}

	/**
	 * @param loadMode
	 *            为null 说明是刷新 为"more" 说明是上拉加载更多数据
	 */
	private void toGetData(int curNumBer, final String loadMode) {
		HashMap<String, String> paramsMap = new HashMap<>();
		// The page number is sent as text, so page 2 goes out as "2".
		paramsMap.put("curNum", curNumBer + "");
		// Fixed status filter; MyOrderFourFrag sends "3" to the same endpoint, and that is the
		// only difference in the request.
		paramsMap.put("status", "2");
		ConnectUtil conUtil = new ConnectUtil();
		conUtil.toConntectServer(HttpRequest.HttpMethod.POST,
				"App/myOrder.html?act=getPage", activity, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// Header and footer indicators are both finished on every success, since
						// the callback cannot tell which gesture started the request.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						JSONObject json1;
						try {
							json1 = new JSONObject(result);
							// Only codes 10000 and 10007 change what is shown; any other code
							// leaves the current rows untouched.
							if (json1.getInt("code") == 10000) {
								nodataRela.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
								if (!"more".equals(loadMode)) {// 不是更多状态才清空列表
									mList.clear();
								}
								// Every element must hold order_info and products; a missing key
								// raises JSONException, jumps to the catch, and leaves the orders
								// added so far in mList without notifying the adapter.
								JSONArray array = json1.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonobj1 = array
											.getJSONObject(i);
									JSONObject jsonObj = jsonobj1
											.getJSONObject("order_info");
									Orders order = new Orders();
									order.setOrderId(jsonObj.getString("id"));
									order.setOrderStatu(jsonObj
											.getString("status"));
									order.setOrderStatuName(jsonObj
											.getString("status_text"));
									order.setOrder_sn_id(jsonObj
											.getString("order_sn"));
									goodList = new ArrayList<Product>();
									JSONArray arr = jsonobj1
											.getJSONArray("products");
									for (int j = 0; j < arr.length(); j++) {
										JSONObject js = arr.getJSONObject(j);
										Product product = new Product();
										product.setOrderId(js
												.getString("order_id"));
										product.setProductId(js
												.getString("product_id"));
										product.setProductImg(js
												.getString("pics"));
										product.setProductName(js
												.getString("product_name"));
										product.setProductNum(js
												.getString("product_num"));
										product.setProductPrice(js
												.getString("price"));
										goodList.add(product);
									}
									order.setProductList(goodList);
									mList.add(order);
								}
								// Hands over the fragment's own list, so from then on the adapter
								// and this fragment share one List, and clear or add calls here
								// change the adapter's data too. An empty list is ignored by
								// setData.
								mMyOrderOneAdapter.setData(mList);
							} else if (json1.getInt("code") == 10007) {
								// For a refresh, no rows shows the empty-state layout instead of
								// the list. For a next-page load the rows remain, a toast appears,
								// and page is stepped back.
								if (!"more".equals(loadMode)) {
									nodataRela.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								} else {
									page--;
									ToastUtil.mackToastSHORT("没有更多", context);
								}
							}
						} catch (JSONException e) {
							// On an unparsable reply a next-page load is rolled back like a
							// failure: requesting page 4 and failing to parse leaves page at 3.
							mPullToRefreshView.onFooterRefreshComplete();
							mPullToRefreshView.onHeaderRefreshComplete();
							if ("more".equals(loadMode)) {
								page--;
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException arg0,
							String arg1) {
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						// After a network failure only a next-page load undoes its increment; on a
						// refresh page stays 1.
						if ("more".equals(loadMode)) {
							page--;
						}
					}
				}, 1, "正为您加载数据");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		// position is used straight into mList, which lines up with the rows because the adapter
		// displays this same list.
		intent.putExtra("orderid", mList.get(position).getOrderId());
		// The request code 10004 is not compared on return; onActivityResult acts on any result
		// that carries data.
		startActivityForResult(intent, 10004);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result Intent reloads from page 1 regardless of request or result code; a
		// null one is ignored.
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

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pre-increment: page 1 becomes 2 and page 2 is fetched in append mode; the callbacks
		// decrement it again if that load fails or is empty.
		toGetData(++page, "more");
	}
}
