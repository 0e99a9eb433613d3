/*
 * Lists the user's repair records with paging and pull-to-refresh, posting type "1" to the
 * myRepairs endpoint and showing the rows through PublicRepareAdapter. The lifecycle order
 * matters: onCreate builds the inflater and list, onCreateView keeps the inflated root, and
 * onActivityCreated finds views in that root and fetches page 1. Replies with loadType "more"
 * append rows, while any other load clears first. The adapter receives the fragment's own list, so
 * both see every change. A row tap opens the detail screen for that record, returned data reloads
 * page 1, and tapping the empty-state text opens PublicReActivity with "current" set to 0.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.MyRepair;
import com.dralezo.qinlaile.activity.propertyreqair.PublicReActivity;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicRepairFragment extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,View.OnClickListener {

	private View view;
	private Context context;
	private Activity activity;
	private LayoutInflater mInflater;

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private PublicRepareAdapter mPublicRepareAdapter;
	private List<MyRepair> mList;
	/**
	 * Page number sent as curNum. A header refresh or returned result sets it to 1, and a footer
	 * pull adds one before requesting. An HTTP failure or parse error on that "more" request
	 * subtracts the one again.
	 */
	private int page = 1;

	private RelativeLayout nodataRela;
	private TextView nodata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Used for the inflater, adapter and toasts, while activity is kept for the request and
		// for launching screens.
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<MyRepair>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root is stored because onActivityCreated reads its children. mInflater comes from
		// onCreate, which must therefore precede this call.
		view = mInflater.inflate(R.layout.myrepairfragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		nodataRela = (RelativeLayout) view.findViewById(R.id.nodata_Rela);
		nodata = (TextView) view.findViewById(R.id.nodata);
		nodata.setOnClickListener(this);

		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.repair_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.repair_list);
		mListView.setOnItemClickListener(this);
		mPublicRepareAdapter = new PublicRepareAdapter(context);
		mListView.setAdapter(mPublicRepareAdapter);

		// Initial fetch of page 1. The null loadType makes the reply replace the list.
		toGetData(page,null);

	}

	/**
	 * Fetches page index. "more" keeps the current rows and appends. Anything else, including
	 * null, clears them, or shows the no-data layout if the reply is empty.
	 */
	private void toGetData(int index,final String loadType) {

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("curNum", index + "");
		paramsMap.put("type", "1");

		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,"App/myRepairs.html?act=ajax",activity, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// Both indicators are stopped whichever pull is active, so initial, header
						// and footer loads share this callback.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();

						JSONObject json;
						try {
							json = new JSONObject(result);
							// Code 10000 fills the list and 10007 handles an empty reply. Other
							// codes change nothing but the indicators.
							if (json.getInt("code") == 10000) {
								
								nodataRela.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
								
								// A footer pull for page 2 keeps page 1's rows here; a refresh for
								// page 1 discards them.
								if(!"more".equals(loadType)){
									mList.clear();
								}
								
								JSONArray array = json.getJSONArray("lists");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonO = array.getJSONObject(i);
									MyRepair myR = new MyRepair();
									myR.setRepairId(jsonO.getString("id"));
									myR.setRepairtype(jsonO.getString("type"));
									myR.setRepairTel(jsonO.getString("tel"));
									myR.setRepairAdress(jsonO
											.getString("address"));
									myR.setRepairImg(jsonO.getString("img"));
									myR.setRepairDes(jsonO.getString("desc"));
									myR.setRepairReply(jsonO.getString("reply"));
									myR.setRepairStatus(jsonO
											.getString("status"));
									myR.setRepairAddtime(jsonO
											.getString("add_time"));
									myR.setRepairReplytime(jsonO
											.getString("reply_time"));
									myR.setRepairTypeName(jsonO
											.getString("type_name"));
									myR.setRepairStatusName(jsonO
											.getString("status_name"));
									myR.setPropertyTel(jsonO
											.getString("property_tel"));
									myR.setPayTime(jsonO.getString("pay_time"));
									myR.setPayPrice(jsonO.getString("money"));
									// A missing key in any row throws, and parsing continues in
									// the catch below, which shows the rows read so far.
									myR.setIs_comment(jsonO.getString("is_comment"));
									
									mList.add(myR);
								}
								// Hands over mList itself, so from here on the clear and adds
								// above directly alter the adapter's rows.
								mPublicRepareAdapter.setData(mList);
							}else if(json.getInt("code")==10007){
								// An empty first or refresh load swaps the list for the no-data
								// layout. An empty "more" load keeps the rows and only shows a
								// short toast.
								if(!"more".equals(loadType)){
									nodataRela.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								}else{
									ToastUtil.mackToastSHORT("没有更多", context);
								}
								
							}
						} catch (JSONException e) {
							mPullToRefreshView.onFooterRefreshComplete();
							mPullToRefreshView.onHeaderRefreshComplete();
							mPublicRepareAdapter.notifyDataSetChanged();
							// Rolls back the footer increment so a retry requests the same page.
							if("more".equals(loadType)){
								page--;
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						if("more".equals(loadType)){
							page--;
						}
					}
				}, 1, "正在加载数据");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		Intent intent = new Intent(context,RepairDetailActivity.class);
		// position maps straight into mList, since the adapter shows this same list. The extra
		// requires MyRepair to be Serializable or Parcelable.
		intent.putExtra("bean", mList.get(position));
		startActivityForResult(intent, 10004);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null returned intent reloads from page 1, whatever the request or result code.
		if(data!=null){
			page = 1;
			toGetData(page,null);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		toGetData(page,null);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Raised before the request so a failure can undo it.
		page++;
		toGetData(page,"more");
	}

	@Override
	public void onClick(View v) {
		// The extra "current" is always 0 here. nodata is the only view wired to this listener.
		Intent intentpublic = new Intent(activity, PublicReActivity.class);	
		intentpublic.putExtra("current", 0);
		activity.startActivity(intentpublic);
	}
}
