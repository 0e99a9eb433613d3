/*
 * Shows a pageable list of orders fetched from the server with the status parameter "1", inside a
 * pull-to-refresh view. onActivityCreated wires the views and loads page 1. A header pull, or a
 * return from the detail screen with a result Intent, resets to page 1 and replaces the list. A
 * footer pull asks for the next page in "more" mode and appends to it. The shared page counter
 * goes up before a footer request and back down when that request fails, cannot be parsed or
 * reports no more rows. Tapping a row opens the order detail screen with that order's id.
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

public class MyOrderTwoFrag extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private View view;
	private RelativeLayout nodataRela;
	private TextView nodata;
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private List<Orders> mList;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private MyOrderOneAdapter mMyOrderOneAdapter;
	/**
	 * Number of the last page requested. It starts at 1, and onFooterRefresh pre-increments it, so
	 * the first footer pull asks for curNum 2.
	 */
	private int page = 1;
	private int hash_next;
	/**
	 * Rebuilt for each parsed order, so every Orders object gets its own product list instead of
	 * sharing one.
	 */
	private List<Product> goodList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<Orders>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = mInflater.inflate(R.layout.myorderfragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		nodata = (TextView) view.findViewById(R.id.nodata);
		nodata.setText("暂无数据");
		nodataRela = (RelativeLayout) view.findViewById(R.id.nodata_Rela);
		mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.order_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.order_list);
		mListView.setOnItemClickListener(this);
		mMyOrderOneAdapter = new MyOrderOneAdapter(context);
		mListView.setAdapter(mMyOrderOneAdapter);
		// The initial load passes a null loadMode, so the response replaces mList instead of
		// appending to it.
		toGetData(page, null);
	}

	/**
	 * loadMode "more" marks a footer load; any other value, including null, means a full reload.
	 * Both callbacks first end the header and footer refresh animations, so whichever one was
	 * started stops.
	 */
	private void toGetData(int index, final String loadMode) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("curNum", index + "");
		paramsMap.put("status", "1");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/myOrder.html?act=getPage", activity, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						try {
							JSONObject json1 = new JSONObject(result);
							// Only code 10000 fills the list. Codes other than 10000 and 10007
							// change nothing beyond stopping the refresh.
							if (json1.getInt("code")==10000) {
								nodataRela.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
								// A reload drops the old rows first, while a "more" load keeps
								// them so that page 2 rows follow the page 1 rows.
								if (!"more".equals(loadMode)) {
									mList.clear();
								}
								JSONArray array = json1.getJSONArray("data");
								// A missing key throws JSONException and abandons the rest of the
								// page. Orders added before that point stay in mList, but setData
								// is not called for them.
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonobj1 = array.getJSONObject(i);
									JSONObject jsonObj = jsonobj1
											.getJSONObject("order_info");
									Orders order = new Orders();
									order.setOrderId(jsonObj.getString("id"));
									order.setOrderStatu(jsonObj.getString("status"));
									order.setOrderStatuName(jsonObj.getString("status_text"));
									order.setOrder_sn_id(jsonObj.getString("order_sn"));
									goodList = new ArrayList<Product>();
									JSONArray arr = jsonobj1.getJSONArray("products");
									for (int j = 0; j < arr.length(); j++) {
										JSONObject js = arr.getJSONObject(j);
										Product product = new Product();
										product.setOrderId(js.getString("order_id"));
										product.setProductId(js.getString("product_id"));
										product.setProductImg(js.getString("pics"));
										product.setProductName(js.getString("product_name"));
										product.setProductNum(js.getString("product_num"));
										product.setProductPrice(js.getString("price"));
										goodList.add(product);
									}
									order.setProductList(goodList);
									mList.add(order);
								}
								// Passes the whole accumulated list to the adapter, so row
								// positions line up with the mList indexes that onItemClick reads.
								mMyOrderOneAdapter.setData(mList);
							}else if (json1.getInt("code")==10007) {
								// On this code, a first-page load hides the list and shows the
								// empty view. A footer load keeps the existing rows, steps page
								// back and shows a toast.
								if (!"more".equals(loadMode)) {
									nodataRela.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								}else {
									page--;
									ToastUtil.mackToastSHORT("没有更多", context);
								}
							}
						} catch (JSONException e) {
							mPullToRefreshView.onFooterRefreshComplete();
							mPullToRefreshView.onHeaderRefreshComplete();
							// Undoing the increment means the next footer pull retries the same
							// page.
							if ("more".equals(loadMode)) {
								page--;
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						mPullToRefreshView.onFooterRefreshComplete();	
						mPullToRefreshView.onHeaderRefreshComplete();
						if ("more".equals(loadMode)) {
							page--;
						}
					}
				}, 1, "正在加载数据");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView,
			int position, long id) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra("orderid", mList.get(position).getOrderId());
		startActivityForResult(intent, 10004);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result Intent triggers a full reload from page 1, whatever its requestCode or
		// resultCode. A return without an Intent keeps the current rows.
		if (data!=null) {
			page = 1;
			toGetData(1, null);
		}
	}

	/**
	 * 头部刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page=1;
		toGetData(page,null);
	}

	/**
	 * 脚部加载
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page already holds the new number while the request runs. For example, from page 3 the
		// request asks for curNum 4, and a failure or code 10007 drops page back to 3.
		toGetData(++page,"more");
	}

}
