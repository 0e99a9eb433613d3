/*
 * Shows a paged, pull-to-refresh list of the user's repair records, fetched by POST from the
 * myRepairs endpoint with type "2". onCreate prepares the inflater and the backing list,
 * onCreateView inflates and keeps the root view, and onActivityCreated wires the views and loads
 * page 1, so they must run in that order. Each reply either replaces the list (first load or
 * refresh) or appends to it ("more"). The adapter is handed this same list object, so later clears
 * and adds change what it shows. Tapping a row opens its detail screen, and returned result data
 * reloads from page 1; tapping the empty-state text opens PersonalReActivity.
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
import com.dralezo.qinlaile.activity.propertyreqair.PersonalReActivity;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalRepairFragment extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,View.OnClickListener {

	private View view;
	private Context context;
	private Activity activity;
	private LayoutInflater mInflater;
	private int hash_next;

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private PersonalRepairAdapter mPersonalRepairAdapter;
	private List<MyRepair> mList;
	/**
	 * Sent as curNum. Starts at 1 and is reset to 1 by a header refresh or a returned result. A
	 * footer pull raises it before the request, and an HTTP failure or parse error on that "more"
	 * request lowers it back.
	 */
	private int page = 1;
	
	private RelativeLayout nodataRela;
	private TextView nodata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The application context serves the inflater, adapter and toasts. The activity itself is
		// kept for the server call and for starting screens.
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<MyRepair>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Stored in a field because onActivityCreated looks up its children from it. It uses the
		// inflater built in onCreate, so onCreate must already have run.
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
		mPersonalRepairAdapter = new PersonalRepairAdapter(context);
		mListView.setAdapter(mPersonalRepairAdapter);
		
		// First load: page is still 1, and a null loadType means the reply replaces the list.
		toGetData(page,null);

	}

	/**
	 * Requests one page. With loadType "more" the results are appended and page is rolled back on
	 * failure. Any other value, null included, replaces the list and shows the no-data layout on
	 * an empty reply.
	 */
	private void toGetData(int index,final String loadType) {
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("curNum", index+"");
		paramsMap.put("type", "2");
		
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,"App/myRepairs.html?act=ajax",activity,paramsMap,new ConnectUtil.CallBack() {

			@Override
			public void onSuccessCallBack(String result) {
				// Both indicators are stopped whichever pull started the request, so one callback
				// serves initial, header and footer loads.
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				
				JSONObject json;
				try {
					json = new JSONObject(result);
					// Only code 10000 fills the list and only 10007 changes the empty state. Any
					// other code leaves the list and the views as they were.
					if(json.getInt("code") == 10000){
						nodataRela.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.VISIBLE);
						// Example: a refresh for page 1 drops the old rows, while a footer pull
						// for page 3 keeps pages 1 and 2 and appends to them.
						if(!"more".equals(loadType)){
							mList.clear();
						}
						
						JSONArray array = json.getJSONArray("lists");
						for(int i=0;i<array.length();i++){
							JSONObject jsonO = array.getJSONObject(i);
							MyRepair myR = new MyRepair();
							// getString throws JSONException on a missing key, which ends this
							// page's parsing in the catch below; it shows the rows read so far.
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
							myR.setSn_orderId(jsonO.getString("order_sn"));
							myR.setPayTime(jsonO.getString("pay_time"));
							myR.setPayPrice(jsonO.getString("money"));
							myR.setPropertyTel(jsonO.getString("property_tel"));
							myR.setIs_comment(jsonO.getString("is_comment"));
							mList.add(myR);
						}
						// After the first call the adapter holds mList itself, not a copy, so the
						// clear above and later adds act on the rows it displays.
						mPersonalRepairAdapter.setData(mList);
					}else if(json.getInt("code")==10007){
						// On a first or refresh load, an empty reply hides the list and shows the
						// no-data layout. On a "more" load the rows already shown stay, and only a
						// short toast appears.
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
					mPersonalRepairAdapter.notifyDataSetChanged();
					// Undoes the increment from onFooterRefresh, so the next footer pull asks for
					// the same page again.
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
		// position indexes mList directly, which matches the adapter rows because both share one
		// list. Passing the object as an extra needs MyRepair to be Serializable or Parcelable.
		intent.putExtra("bean", mList.get(position));
		startActivityForResult(intent, 10004);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent triggers a full reload from page 1, whatever the request or result
		// code. A null intent leaves the list as it is.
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
		// Incremented before the request so the callback can roll it back on failure.
		page++;
		toGetData(page,"more");
	}

	
	@Override
	public void onClick(View v) {
		// nodata is the only view given this listener, so this runs when the empty-state text is
		// tapped.
		Intent intentGeren = new Intent(activity, PersonalReActivity.class);	
		activity.startActivity(intentGeren);
	}
}
