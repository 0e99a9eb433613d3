/*
 * Shows a pull-to-refresh list of orders fetched page by page from the server with the status
 * parameter "2", and opens an order's detail screen when a row is tapped. onCreate builds the
 * shared list, onCreateView inflates the layout, and onActivityCreated wires the views to the
 * adapter and requests page 1. Every load goes through toGetData, whose callback either replaces
 * or appends to mList, hands it to the adapter and records the page number only on success. Header
 * pulls and a detail screen returning data reload page 1; footer pulls ask for the page after the
 * last one that loaded.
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

public class MyOrderFourFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Root view from onCreateView; onActivityCreated finds every child through it, so onCreateView
	 * must have run first.
	 */
	private View view;
	/**
	 * Application context, used for inflating, building the adapter, the detail Intent and toasts.
	 */
	private Context context;
	private Activity activity;
	private LayoutInflater mInflater;

	private TextView nodata;
	private RelativeLayout nodataRela;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;

	/**
	 * Orders shown in the list; once setData has been given a non-empty list, the adapter holds
	 * this same object, so clearing or appending here changes what the adapter shows.
	 */
	private List<MyOrder> mList;
	private MyOrderOneAdapter mMyOrderOneAdapter;

	/**
	 * Last page that loaded successfully; starts at 1, and header pulls and returns from the
	 * detail screen set it back to 1.
	 */
	private int page=1;
	private int hash_next;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this.getActivity();
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<>();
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

		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.order_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.order_list);
		mListView.setOnItemClickListener(this);
		mMyOrderOneAdapter=new MyOrderOneAdapter(context);
		mListView.setAdapter(mMyOrderOneAdapter);
		// The first load asks for page 1 with a null loadMode, so the list is replaced rather than
		// appended to.
		toGetData(page,null);
	}

	/**
	 * Posts one page request. The page argument is the page asked for; loadMode "more" appends the
	 * results, and any other value, null included, replaces them. The page field changes only
	 * inside the success callback.
	 */
	private void toGetData(final int page, final String loadMode) {

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("curNum", page + "");
		// Status filter sent with every request from this fragment.
		paramsMap.put("status", "2");

		ConnectUtil connectUtil = new ConnectUtil();
		connectUtil.toConntectServer(HttpRequest.HttpMethod.POST,
				"App/myBooking.html?act=ajax", activity, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// Both refresh indicators are ended whichever pull started the request.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						try {
							JSONObject json = new JSONObject(result);
							// getInt throws JSONException when "code" is missing or not a number,
							// sending control to the catch below.
							int code = json.getInt("code");
							// Only 10000 and 10007 are handled; any other code leaves the list,
							// the views and page as they were.
							if (code == 10000) {
								nodataRela.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
								// a fresh load replaces the list, "more" appends to it
								if (!"more".equals(loadMode))
								{
									mList.clear();
								}
								// A missing field in any element throws, leaving mList with only
								// the elements parsed before it.
								JSONArray array = json.getJSONArray("lists");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonO = array.getJSONObject(i);
									MyOrder myR = new MyOrder();
									jsonO.getString("id");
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
								// Recorded only after the whole array parsed, so a failed footer
								// pull asks for the same page number next time.
								MyOrderFourFragment.this.page = page;
								mMyOrderOneAdapter.setData(mList);
								// setData skips an empty list, which mList may be after the clear.
								mMyOrderOneAdapter.notifyDataSetChanged();

							} else if (code == 10007) {
								// On a fresh load the no-data view replaces the list; on a "more"
								// load the loaded rows stay and only a toast is shown.
								if (!"more".equals(loadMode))
								{
									nodataRela.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								} else
									ToastUtil.mackToastSHORT("没有更多", context);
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
						// On a network failure mList and page are left unchanged.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				}, 1, "正在加载数据");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		Intent intent=new Intent(context,OrderDetailActivity.class);
		// The position indexes mList directly, so it must match the adapter's rows; putExtra
		// compiles only because MyOrder is Serializable or Parcelable.
		intent.putExtra("bean", mList.get(position));
		startActivityForResult(intent, 10004);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent reloads from page 1, whatever requestCode or resultCode came back.
		if(data!=null){
			page=1;
			toGetData(page,null);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull drops all loaded pages and starts again from page 1.
		page=1;
		toGetData(page,null);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page is raised only once the requested page loads. After pages 1 and 2 are loaded, the
		// next pull sends curNum 3.
		toGetData(page + 1,"more");
	}
}
