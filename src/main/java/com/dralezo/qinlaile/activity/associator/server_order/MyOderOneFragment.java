/*
 * Lists the service orders requested with status "-1", in pages, inside a pull-to-refresh list. A
 * header pull, the first load and any return from the detail screen with data fetch page 1 and
 * replace mList. A footer pull asks for page + 1 and appends to it. Code 10000 turns each row into
 * a MyOrder and gives mList to the adapter. Code 10007 shows the empty view on a full load, or a
 * "no more" toast on load-more.
 */
package com.dralezo.qinlaile.activity.associator.server_order;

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

public class MyOderOneFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	
	private Activity activity;
	private Context context;
	private LayoutInflater mInflater;
	private PullToRefreshView mPullToRefreshView;
	private MyOrderOneAdapter mMyOrderOneAdapter;
	/**
	 * This one list backs the adapter, and onItemClick indexes it by row position, so it must
	 * match what the list shows.
	 */
	private List<MyOrder> mList;
	private View view;
	
	private TextView nodata;
	/**
	 * The last page that loaded, starting at 1; a footer pull asks for one past it.
	 */
	private int page = 1;
	private ListView mListView;
	private int hash_next;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context  = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<MyOrder>();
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
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.order_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mListView = (ListView) view.findViewById(R.id.order_list);
		mListView.setOnItemClickListener(this);
		mMyOrderOneAdapter = new MyOrderOneAdapter(context);
		mListView.setAdapter(mMyOrderOneAdapter);
		// The first load runs here, after nodata and the refresh view are bound, because its
		// callbacks use both.
		toGetData(page, null);
	}

	/** 进行请求数据，初始为（1，null），获取更多（page + 1，“more”）*/
	private void toGetData(int page, final String loadType){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The page argument shadows the field; a page that loads is kept in the field.
		paramsMap.put("curNum", page + "");
		// The status filter is the only request value that differs from MyOrderFiveFragment, which
		// sends "-2".
		paramsMap.put("status", "-1");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/myServiceOrder.html?act=getPage", activity, paramsMap, new ConnectUtil.CallBack() {
			@Override public void onSuccessCallBack(String result) {
				// Every parsed reply first ends both refresh spinners and shows the list, whatever
				// code follows.
				nodata.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (code == 10000) {
						nodata.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.VISIBLE);
						if (!"more".equals(loadType)) {// 不是加载更多时，清空原有数据
							mList.clear();
						}
						// Every listed key must be present. A missing one throws, and rows added
						// before it stay in mList; the catch tells the adapter of them.
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonO = array.getJSONObject(i);
							MyOrder myR = new MyOrder();
							myR.setComplateTime(jsonO.getString("complete_time"));
							myR.setOrder_sn_Id(jsonO.getString("order_sn"));
							myR.setOrderAdress(jsonO.getString("service_addr"));
							myR.setOrderBookimgtime(jsonO.getString("booking_time"));
							myR.setOrderDes(jsonO.getString("desc"));
							myR.setOrderId(jsonO.getString("id"));
							myR.setOrderStatus(jsonO.getString("status"));
							myR.setOrderStatusName(jsonO.getString("statusTxt"));
							myR.setOrderTypeId(jsonO.getString("t_id"));
							myR.setOrderTypeName(jsonO.getString("t_name"));
							myR.setWorker_Name(jsonO.getString("worker_name"));
							myR.setPayTime(jsonO.getString("pay_time"));
							myR.setPayPrice(jsonO.getString("money"));
							myR.setPay_way(jsonO.getString("pay_name"));
							myR.setUserName(jsonO.getString("realname"));
							myR.setUserPhone(jsonO.getString("tel"));
							mList.add(myR);
						}
						// After a footer load of page 2, the field becomes 2. A 10007 on load-more
						// leaves it as it was, so the next pull asks for the same page again.
						MyOderOneFragment.this.page = page;
						mMyOrderOneAdapter.setData(mList);
						// setData skips an empty list, which mList may be after the clear.
						mMyOrderOneAdapter.notifyDataSetChanged();
					} else if (code == 10007) {
						if (!"more".equals(loadType)) {// 不是加载更多时显示无数据
							nodata.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
						}else {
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

			@Override public void onFailureCallBack(HttpException e, String result) {
				// Any network failure, even during load-more, hides the list and shows the empty
				// view.
				nodata.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1, "正在加载数据");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		// Passes the row's MyOrder itself as the "bean" extra for the detail screen.
		intent.putExtra("bean", mList.get(position));
		// The request code is not checked on return; any result that carries data reloads from
		// page 1.
		startActivityForResult(intent, 10004);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Resets to page 1 before reloading, so the list and the page counter start over
			// together.
			page = 1;
			toGetData(page, null);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull always restarts at page 1 and replaces the list instead of appending to
		// it.
		page = 1;
		toGetData(page, null);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The field advances only once the requested page loads, and goes back to 1 on a full
		// reload.
		toGetData(page + 1, "more");
	}
}
