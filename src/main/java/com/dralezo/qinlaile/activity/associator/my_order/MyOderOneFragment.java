/*
 * Shows the user's bookings as a paged list that loads from the server, refreshes on pull-down,
 * appends on pull-up and opens a detail screen on tap. Once the activity exists, onActivityCreated
 * wires the views and asks for page 1. Every load goes through toGetData, whose callback fills the
 * shared mList and hands it to the adapter. The first load, a header refresh and a returned detail
 * screen replace the list, while a footer refresh passes "more" and appends. page holds the last
 * page that came back with data, so the next pull-up asks for the one after it.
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

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.MyOrder;
import com.dralezo.qinlaile.activity.homeserve.HomeMarkServeActivity;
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
 *
 * 全部预约
 */
public class MyOderOneFragment extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	/**
	 * Application context, used for the inflater, the adapter and toasts; the hosting activity is
	 * kept separately for the server call and for starting screens.
	 */
	private Context context;

	private Activity activity;
	private LayoutInflater mInflater;
	private ListView mListView;
	/**
	 * Orders behind the list; item clicks index into it by position, so it must stay in step with
	 * what the adapter shows.
	 */
	private List<MyOrder> mList;
	private View view;
	private MyOrderOneAdapter mMyOrderOneAdapter;

	private int hash_next;
	private RelativeLayout nodataRela;

	private PullToRefreshView mPullToRefreshView;
	/**
	 * One-based page number of the last page loaded. Header refresh resets it to 1; footer refresh
	 * asks for the next page, and this becomes that page once it loads.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<MyOrder>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		view = mInflater.inflate(R.layout.myorderfragment, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tapping the empty-state view opens HomeMarkServeActivity through onClick.
		view.findViewById(R.id.nodata).setOnClickListener(this);

		nodataRela = (RelativeLayout) view.findViewById(R.id.nodata_Rela);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.order_refresh_view);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.order_list);
		mListView.setOnItemClickListener(this);
		mMyOrderOneAdapter = new MyOrderOneAdapter(context);
		mListView.setAdapter(mMyOrderOneAdapter);
		// The first load runs here rather than in onCreate because its callback touches
		// mPullToRefreshView, nodataRela and the adapter, which exist only from this point.
		toGetData(page,null);
	}

	/**
	 * index is the one-based page sent as curNum; loadMode "more" appends the rows, and any other
	 * value, including null, replaces mList.
	 */
	private void toGetData(int index,final String loadMode) {

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("curNum", index+"");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/myBooking.html?act=ajax",
				activity, paramsMap, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						// Both refresh indicators are stopped whichever gesture started the load,
						// so neither keeps spinning.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							
							if (code == 10000) {
								nodataRela.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
								// Old rows are dropped only after a reply with code 10000, so a
								// failed request keeps the current list on screen.
								if (!"more".equals(loadMode)) {
									mList.clear();
								}
								// Each entry must carry every key read below, because getString
								// throws on a missing key and the catch block then ends the load.
								JSONArray array = json.getJSONArray("lists");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonO = array.getJSONObject(i);
									MyOrder myR = new MyOrder();
									myR.setComplateTime(jsonO
												.getString("complete_time"));
									myR.setOrder_sn_Id(jsonO
												.getString("order_sn"));
									myR.setOrderAdress(jsonO
												.getString("service_addr"));
									myR.setOrderBookimgtime(jsonO
											.getString("booking_time"));

									myR.setOrderDes(jsonO.getString("desc"));
									myR.setOrderId(jsonO.getString("id"));
									myR.setOrderScore(jsonO.getString("score"));
									myR.setOrderStatus(jsonO.getString("status"));
									myR.setOrderStatusName(jsonO
											.getString("status_name"));
									myR.setOrderTel(jsonO.getString("tel"));
									myR.setOrderTypeId(jsonO.getString("t_id"));
									myR.setOrderTypeName(jsonO.getString("t_name"));
									myR.setOrdervaluate(jsonO.getString("content"));
									myR.setWorker_Name(jsonO.getString("worker_name"));
									myR.setPayTime(jsonO.getString("pay_time"));
									myR.setPayPrice(jsonO.getString("money"));
									mList.add(myR);
								}
								// Only a page that answers with code 10000 advances page; for
								// example, with page at 2 a pull-up asks for 3, and if 3 returns
								// 10007 page stays 2, so the next pull-up asks for 3 again.
								page = index;
								mMyOrderOneAdapter.setData(mList);
								// setData skips an empty list, which mList may be after the clear.
								mMyOrderOneAdapter.notifyDataSetChanged();
							}else if(code == 10007){
								// On code 10007 a fresh load swaps the list for the empty-state
								// layout, while an append keeps the rows and toasts only when
								// has_next is 0.
								if (!"more".equals(loadMode)) {
									nodataRela.setVisibility(View.VISIBLE);
									mPullToRefreshView
											.setVisibility(View.GONE);
								}else{
									int hasNext = json.getInt("has_next");
									if(hasNext==0){
										ToastUtil.mackToastSHORT("没有更多",
												context);
									}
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
						// A network failure leaves mList and page as they were.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();

					}
				}, 1, "正在加载数据");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position,
			long id) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		// position indexes straight into mList, the list last handed to the adapter.
		intent.putExtra("bean",mList.get(position));
		startActivityForResult(intent, 10004);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Any result that carries data reloads from page 1 and replaces the list, whatever its
			// request or result code.
			toGetData(1,null);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page =1;
		toGetData(page,null);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// From page 1 this requests page 2. page moves on only when that page loads.
		toGetData(page + 1,"more");
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(getActivity(), HomeMarkServeActivity.class);
		activity.startActivity(intent);

	}
}
