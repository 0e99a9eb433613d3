/*
 * Loads service orders, requested with status "0", from the server page by page, with
 * pull-to-refresh at the top and bottom of the list. onCreate makes mList, onCreateView inflates
 * the layout, and onActivityCreated wires the refresh view, list and adapter before the first
 * load, so the views exist when toGetData's callbacks use them. Each load posts a page number,
 * parses the JSON rows into MyOrder beans in mList, and hands mList to the adapter. A null load
 * type replaces the rows and "more" appends to them. A tapped row opens its detail screen, and a
 * returned result reloads page 1.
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

public class MyOrderTwoFragment extends Fragment  implements AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	private View view;
	private Activity activity;
	private Context context;
	private LayoutInflater mInflater;
	private ListView mListView;
	private MyOrderOneAdapter mMyOrderOneAdapter;
	private List<MyOrder> mList;
	private TextView nodata;
    private int hash_next;
	/**
	 * Last page that loaded with code 10000, or 1 after a header refresh; footer pulls ask for
	 * page + 1.
	 */
	private int page=1;
	private PullToRefreshView mPullToRefreshView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<MyOrder>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		// Uses the inflater built from the application context in onCreate, not the one passed in.
		// The view is kept in a field because onActivityCreated finds its children through it.
		view=mInflater.inflate(R.layout.myorderfragment, container,false);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		nodata=(TextView) view.findViewById(R.id.nodata);
	   
	    mPullToRefreshView=(PullToRefreshView) view.findViewById(R.id.order_refresh_view);
	    mPullToRefreshView.setOnHeaderRefreshListener(this);
	    mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView=(ListView) view.findViewById(R.id.order_list);
		mListView.setOnItemClickListener(this);
		mMyOrderOneAdapter=new MyOrderOneAdapter(context);
		mListView.setAdapter(mMyOrderOneAdapter);
		// On first creation page is 1, and the null load type makes the result replace mList.
		toGetData(page,null);
	}
	/**
	 * num is the page to request; loadType is null for a replacing load or "more" for an appending
	 * one.
	 */
	private void toGetData(int num,final String loadType){
		HashMap<String, String> paramsMap=new HashMap<String, String>();
		paramsMap.put("curNum", num+"");
		paramsMap.put("status", "0");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/myServiceOrder.html?act=getPage", activity, paramsMap, new ConnectUtil.CallBack() {
			
			@Override
			public void onSuccessCallBack(String result) {
				// Both refresh indicators end before parsing, so they stop even when the JSON
				// can't be read.
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				try {
					JSONObject json=new JSONObject(result);
	            	int code=json.getInt("code");
	            	// 10000 carries rows and 10007 means none; any other code changes nothing but
	            	// the finished indicators.
	            	if(code==10000){
	            		nodata.setVisibility(View.GONE);
	            		mPullToRefreshView.setVisibility(View.VISIBLE);
	            		if(!"more".equals(loadType)){
	            			mList.clear();
	            		}
	            		JSONArray array=json.getJSONArray("data");
	            		for (int i = 0; i <array.length() ; i++) {
							JSONObject jsonO=array.getJSONObject(i);
							MyOrder myR=new MyOrder();
							// Every field is read with getString, so a missing key throws
							// JSONException and stops the loop. Rows added before that stay in
							// mList, and the catch tells the adapter of them.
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
	            		// Set only here, so a failed or empty next page leaves page unchanged.
	            		// With page 3, a footer pull asks for 4; on 10007 page stays 3, so the
	            		// next pull asks for 4 again.
	            		page=num;
	            		mMyOrderOneAdapter.setData(mList);
	            		// setData skips an empty list, which mList may be after the clear.
	            		mMyOrderOneAdapter.notifyDataSetChanged();
	            	}else if(code==10007){
	            		// An empty first or refreshed page shows the no-data view; an empty next
	            		// page keeps the rows and only shows a short toast.
	            		if(!"more".equals(loadType)){
		            		nodata.setVisibility(View.VISIBLE);
		            		mPullToRefreshView.setVisibility(View.GONE);
		            	}else{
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
		   		// Any request failure hides the list behind the no-data view, even during a "more"
		   		// load while mList still holds rows.
		   		nodata.setVisibility(View.VISIBLE);
        		mPullToRefreshView.setVisibility(View.GONE);
        		mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1, "正在加载数据");
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent=new Intent(context, OrderDetailActivity.class);
		// position indexes mList directly, so this relies on the adapter showing mList's rows in
		// the same order.
		intent.putExtra("bean", mList.get(position));
		startActivityForResult(intent, 10004);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads page 1 whenever the detail screen returns an Intent, whatever the request or
		// result code. A null Intent leaves the list as it is.
		if(data!=null){
			toGetData(1, null);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// page is reset before the request, so it stays 1 even if the load fails.
		page=1;
		toGetData(page, null);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the next page, for example page 1 to 2, and "more" makes the rows append. page
		// moves on only once that page loads.
		toGetData(page + 1, "more");
	}
}
