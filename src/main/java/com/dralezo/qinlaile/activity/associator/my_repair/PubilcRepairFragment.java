/*
 * Shows a paged list of the user's repair records, fetched with type "1", inside a pull-to-refresh
 * view. Pulling the header reloads page 1 and replaces the list. Pulling the footer asks for the
 * next page and appends it. The page counter and mList hold the paging state, and every load hands
 * the whole mList to the adapter. Tapping a row opens RepairDetailActivity, and any result data
 * coming back reloads page 1. The views are bound in onActivityCreated before the first load,
 * because the response callback touches them.
 */
package com.dralezo.qinlaile.activity.associator.my_repair;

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
import com.dralezo.qinlaile.activity.bean.MyRepair;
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
 * One instance serves as the row-click listener and as both the header and footer refresh
 * listener.
 */
public class PubilcRepairFragment extends Fragment implements AdapterView.OnItemClickListener,
								PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private View view;
	private LayoutInflater mInflater;
	private Activity activity;
	private Context context;
	private ListView mListView;
	private PublicRepareAdapter mPublicRepareAdapter;
	private List<MyRepair> mList;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * A 1-based page number sent as curNum: header refresh and returned results reset it to 1, a
	 * footer pull increments it before the request, and a failed "more" request decrements it
	 * again.
	 */
	private int page = 1;
	/**
	 * Shown in place of the refresh view when a reload gets code 10007.
	 */
	private TextView nodata;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = getActivity();
		// The application context is used for the inflater, adapter, toasts and intents, while the
		// activity itself is passed to the network call.
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<MyRepair>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates with mInflater rather than the inflater argument, and with attachToRoot false,
		// because the container attaches the returned view itself.
		view = mInflater.inflate(R.layout.myrepairfragment,container, false);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		nodata = (TextView) view.findViewById(R.id.nodata);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.repair_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mListView = (ListView) view.findViewById(R.id.repair_list);
		mListView.setOnItemClickListener(this);
		mPublicRepareAdapter = new PublicRepareAdapter(context);
		mListView.setAdapter(mPublicRepareAdapter);
		// The first load runs only here, after nodata and mPullToRefreshView are bound, because
		// the callback uses both.
		toGetData(page,null);
	}

	/**
	 * When loadType equals "more", parsed rows are appended to mList. Any other value, including null,
	 * clears mList first.
	 */
	private void toGetData(int curNum,final String loadType) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("curNum", curNum+"");
		paramsMap.put("type", "1");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/myRepairs.html?act=ajax",activity, paramsMap, new ConnectUtil.CallBack() {
					
					@Override
					public void onSuccessCallBack(String result) {
						// Both indicators are stopped whichever one started the request, so an
						// unrelated one is ended as well.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						try {
							JSONObject json = new JSONObject(result);
							int errcode = json.getInt("code");
							// Code 10000 fills the list and 10007 is handled as empty. Any other
							// code changes nothing beyond stopping the indicators.
							if(errcode == 10000){
								nodata.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
								if(!"more".equals(loadType)){
									mList.clear();
								}
								// Each element must carry every key read below, because getString
								// throws JSONException on a missing key. Rows added before that
								// stay in mList, but the catch only calls notifyDataSetChanged.
								JSONArray array = json.getJSONArray("lists");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonO = array.getJSONObject(i);
									MyRepair myR = new MyRepair();
									myR.setRepairId(jsonO.getString("id"));
									myR.setRepairtype(jsonO.getString("type"));
									myR.setRepairTel(jsonO.getString("tel"));
									myR.setRepairAdress(jsonO.getString("address"));
									myR.setRepairImg(jsonO.getString("img"));
									myR.setRepairDes(jsonO.getString("desc"));
									myR.setRepairReply(jsonO.getString("reply"));
									
									myR.setRepairStatus(jsonO.getString("status"));
									myR.setRepairAddtime(jsonO.getString("add_time"));
									myR.setRepairReplytime(jsonO.getString("reply_time"));
									myR.setRepairTypeName(jsonO.getString("type_name"));
									myR.setRepairStatusName(jsonO.getString("status_name"));
									myR.setPropertyTel(jsonO.getString("property_tel"));
									myR.setPayTime(jsonO.getString("pay_time"));
									myR.setPayPrice(jsonO.getString("money"));
									mList.add(myR);
								}
								// The adapter always gets the whole accumulated mList, so after a
								// "more" load it shows the earlier pages followed by the new rows.
								if("more".equals(loadType)){
									mPublicRepareAdapter.setData(mList);
								}else{
									mPublicRepareAdapter.setData(mList);
								}
								
							}else if(errcode == 10007){
								// On a reload with no rows, the list is swapped for the nodata
								// view. On a "more" request, only a short toast appears and the
								// current rows stay.
								if(!"more".equals(loadType)){
									nodata.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								}else{
									ToastUtil.mackToastSHORT("\u6ca1\u6709\u66f4\u591a", context);
								}
							}
						} catch (JSONException e) {
							mPullToRefreshView.onFooterRefreshComplete();
							mPullToRefreshView.onHeaderRefreshComplete();
							mPublicRepareAdapter.notifyDataSetChanged();
							// Rolls the counter back so the next footer pull asks for the same
							// page again: page 2 becomes 3, the parse fails, it returns to 2, and
							// the next pull requests 3.
							if("more".equals(loadType)){
								page--;
							}
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailureCallBack(HttpException exception, String info) {
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						// A network failure of a "more" request undoes the increment in the same
						// way.
						if("more".equals(loadType)){
							page--;
						}
					}
				}, 1, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Intent intent = new Intent(context, RepairDetailActivity.class);
		// The position indexes mList directly, so the adapter rows must follow mList order.
		// putExtra only accepts MyRepair as Serializable or Parcelable.
		intent.putExtra("bean", mList.get(position));
		startActivityForResult(intent, 10004);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result data, whatever the request or result code, resets paging and reloads
		// the first page.
		if(data != null){
			page = 1;
			toGetData(page,null);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header pull always restarts from page 1, and the null loadType clears mList before
		// the rows are added.
		page = 1;
		toGetData(page,null);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pre-increment: with page 1 this requests page 2, and page keeps that value for the next
		// pull unless the request fails.
		toGetData(++page,"more");
	}

	
}
