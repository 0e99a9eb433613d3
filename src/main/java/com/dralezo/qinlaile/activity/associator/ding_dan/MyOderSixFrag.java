/*
 * Shows a paged list of only the orders requested with status "5", fetched by POST from
 * App/myOrder.html?act=getPage. onActivityCreated binds the views and sends the first request.
 * Pulling down, pulling up and a non-null result from the order detail screen all go through
 * toGetData. The page counter and mList are shared by these paths: page is advanced before a
 * load-more and stepped back when that load returns code 10007, fails or cannot be parsed. mList
 * is cleared only for loads not tagged "more" and is given to the adapter after each successful
 * parse.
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

/**
 * 订单列表（status 为 5）
 */
public class MyOderSixFrag extends Fragment implements
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * 页数指针
	 */
	private int page = 1;
	/**
	 * 没有订单
	 */
	private TextView nodata;

	/**
	 * 数据加载相关类
	 */
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	/**
	 * Every order loaded so far across pages. ListView positions index into it, and the adapter
	 * receives this same instance.
	 */
	private List<Orders> mList;

	/**
	 * Created from the application context in onCreate and used by onCreateView in place of the
	 * inflater argument.
	 */
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	private MyOrderOneAdapter mMyOrderOneAdapter;
	/**
	 * Saved by onCreateView so that onActivityCreated, which runs later, can find the child views.
	 */
	private View view;

	private RelativeLayout nodataRela;
	/**
	 * 订单相关商品列表
	 */
	private List<Product> goodList;
	private  int hash_next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = MyOderSixFrag.this.getActivity();
		// The application context serves the inflater, adapter, toast and intents. The Activity is
		// what ConnectUtil receives.
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<Orders>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container.
		view = mInflater.inflate(R.layout.myorderfragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		nodata = (TextView) view.findViewById(R.id.nodata);
		// No click listener is set here, so the empty-state text only informs the user.
		nodata.setText("暂无数据");
		nodataRela=(RelativeLayout)view.findViewById(R.id.nodata_Rela);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.order_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.order_list);
		mListView.setOnItemClickListener(this);
		mMyOrderOneAdapter = new MyOrderOneAdapter(context);
		mListView.setAdapter(mMyOrderOneAdapter);
		// page is 1 on a fresh fragment. A null tag makes the result replace the list.
		toGetData(page, null);
	}
	/**
	 * Requests one page of status "5" orders. page becomes curNum. A tag of "more" appends and
	 * lets the callbacks roll page back; any other tag replaces.
	 */
	private void toGetData(final int page, final String tag) {
		// 请求参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("curNum", page+"");
		// The status filter is sent with every request, including refreshes and load-more.
		paramsMap.put("status","5");
		ConnectUtil connectUtil = new ConnectUtil();
		// The callback reaches the page field through MyOderSixFrag.this because the parameter
		// named page shadows it.
		connectUtil.toConntectServer(HttpRequest.HttpMethod.POST,
				"App/myOrder.html?act=getPage", activity, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// Both indicators stop before the code is checked, so they end for every
						// successful response.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 10000) {
								nodataRela.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
								// Refresh and initial load replace the rows, and load-more
								// appends. For example, 10 shown plus 10 from page 2 gives 20.
								if (!"more".equals(tag)) {
									mList .clear();
								}
								JSONArray json1 = json.getJSONArray("data");
								for (int i = 0; i < json1.length(); i++) {
									JSONObject jsonobj1 = json1.getJSONObject(i);
									// A missing key makes getJSONObject or getString throw
									// JSONException, which jumps to the catch block.
									JSONObject jsonObj = jsonobj1.getJSONObject("order_info");
									Orders order = new Orders();
									order.setOrderId(jsonObj.getString("id"));
									order.setOrderStatu(jsonObj.getString("status"));
									order.setOrderStatuName(jsonObj.getString("status_text"));
									order.setOrder_sn_id(jsonObj.getString("order_sn"));
									// A new product list for each order, so that no two orders
									// share one.
									goodList = new ArrayList<Product>();
									JSONArray json2 = jsonobj1.getJSONArray("products");
									for (int j = 0; j < json2.length(); j++) {
										JSONObject jsonobj2 = json2.getJSONObject(j);
										Product product = new Product();
										product.setOrderId(jsonobj2.getString("order_id"));
										product.setProductId(jsonobj2.getString("product_id"));
										product.setProductImg(jsonobj2
												.getString("pics"));
										product.setProductName(jsonobj2
												.getString("product_name"));
										product.setProductNum(jsonobj2
												.getString("product_num"));
										product.setProductPrice(jsonobj2
												.getString("price"));
										goodList.add(product);
									}
									order.setProductList(goodList);
									mList.add(order);
								}
								// Called once per response, after every order in data has been
								// parsed.
								mMyOrderOneAdapter.setData(mList);
							}else if(code==10007){
								if (!"more".equals(tag)) {
									nodataRela.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								} else {
									// For example, page 4 returns 10007, page drops to 3, and the
									// next pull-up asks for 4 again.
									MyOderSixFrag.this.page--;
									ToastUtil.mackToastSHORT("没有更多", context);
								}
							}
						} catch (JSONException e) {
							mPullToRefreshView.onFooterRefreshComplete();
							mPullToRefreshView.onHeaderRefreshComplete();
							// A parse failure on load-more rolls page back the same way. On a
							// refresh, page stays at 1.
							if ("more".equals(tag)) {
								MyOderSixFrag.this.page--;
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException arg0,
							String arg1) {
						// A failed request stops the indicators, and a failed load-more steps page
						// back so the next pull-up asks for the same page. mList and the shown rows
						// are unchanged.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						if ("more".equals(tag)) {
							MyOderSixFrag.this.page--;
						}
					}
				}, 1, "正在加载数据");// 连接服务器

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		// position indexes mList, so row order must match mList.
		Orders order = mList.get(position);
		intent.putExtra("orderid", order.getOrderId());
		// Started from the fragment with request code 10004, so the result arrives in this
		// fragment's onActivityResult.
		startActivityForResult(intent, 10004);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null data, whatever the request or result code, reloads page 1 and replaces the
		// list.
		if (data !=null) {
			page = 1;
			toGetData(page, null);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down always restarts at page 1, and its null tag replaces the rows.
		page = 1;
		toGetData(page, null);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
			// Incremented before the request so that a failed or empty load-more can undo it. For
			// example, after page 2, a pull-up sends curNum 3.
			page = page + 1;
			toGetData(page, "more");
	}

}
