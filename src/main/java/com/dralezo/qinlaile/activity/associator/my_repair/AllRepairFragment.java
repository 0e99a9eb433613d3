/*
 * Loads the user's repair records page by page from the server and shows them in a pull-to-refresh
 * list backed by MyRepairAdapter. onActivityCreated wires the views and requests page 1. A header
 * pull, or a return from the detail screen with a result intent, reloads page 1, and a footer pull
 * asks for the next page with load type "more". Replies are parsed into MyRepair beans in mList,
 * and that list object is handed to the adapter, so after the first load both hold the same list.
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

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.MyRepair;
import com.dralezo.qinlaile.activity.propertyreqair.PersonalReActivity;
import com.dralezo.qinlaile.activity.propertyreqair.PublicReActivity;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllRepairFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private View view;
	private Activity activity;
	private Context context;
	private ListView mListView;
	private LayoutInflater mInflater;
	private MyRepairAdapter mMyRepairAdapter;
	private PullToRefreshView mPullToRefreshView;
	private List<MyRepair> mList;
	private RelativeLayout nodataRela;
	/**
	 * This is the last page requested. A header refresh or a returned result resets it to 1, and a
	 * footer refresh increments it before sending the request and steps it back if that fails.
	 */
	private int page = 1;
	private int hash_next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Application context, used for the inflater, the adapter and toasts; calls tied to the
		// Activity, such as the dialog and startActivity, use activity instead.
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<MyRepair>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates through the inflater built in onCreate rather than the one passed in, so
		// onCreate must have run first.
		view = mInflater.inflate(R.layout.myrepairfragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		nodataRela = (RelativeLayout) view.findViewById(R.id.nodata_Rela);
		view.findViewById(R.id.nodata).setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.repair_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.repair_list);
		mListView.setOnItemClickListener(this);
		mMyRepairAdapter = new MyRepairAdapter(context);
		mListView.setAdapter(mMyRepairAdapter);
		// Runs only after every view field is assigned, since the request callbacks touch
		// mPullToRefreshView, nodataRela and mMyRepairAdapter.
		toGetData(page, null);
	}

	// 联网获取数据
	private void toGetData(int pageNum, final String loadType) {
		// Posts curNum=pageNum and handles the reply in the callback. Load type "more" appends to
		// mList and steps page back on failure; any other value, including null, replaces the
		// list.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("curNum", pageNum + "");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/myRepairs.html?act=ajax", activity, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						try {
							JSONObject json = new JSONObject(result);
							// Code 10000 carries the records in "lists" and 10007 means there are
							// none; any other code only stops the indicators and leaves the list
							// as it was.
							if (json.getInt("code") == 10000) {
								nodataRela.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
								if (!"more".equals(loadType)) {

									// A first-page load clears mList before refilling it; once the
									// adapter holds this same list, the clear also changes the
									// adapter's data.
									mList.clear();
								}
								JSONArray array = json.getJSONArray("lists");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonO = array.getJSONObject(i);
									MyRepair myR = new MyRepair();
									myR.setRepairId(jsonO.getString("id"));

									String type = jsonO.getString("type");
									myR.setRepairtype(type);
									// order_sn is read only for type "2". Every other key is
									// required: getString throws on a missing key, which ends the
									// loop at that item and skips setData; the catch shows the rows
									// read so far.
									if ("2".equals(type)) {
										myR.setSn_orderId(jsonO.getString("order_sn"));
									}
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
									myR.setIs_comment(jsonO
											.getString("is_comment"));
									mList.add(myR);
								}
								// setData ignores an empty list, so an empty "lists" array
								// triggers no notifyDataSetChanged here.
								mMyRepairAdapter.setData(mList);
							} else if (json.getInt("code") == 10007) {
								// On a first-page load the placeholder replaces the list; with
								// "more" the rows stay and a short toast reports that there is
								// nothing more.
								if (!"more".equals(loadType)) {
									nodataRela.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
								} else {
									ToastUtil.mackToastSHORT("没有更多", context);
								}

							}
						} catch (JSONException e) {
							mPullToRefreshView.onFooterRefreshComplete();

							mPullToRefreshView.onHeaderRefreshComplete();
							mMyRepairAdapter.notifyDataSetChanged();
							if ("more".equals(loadType)) {
								// A failed "more" load returns page to the last page that loaded,
								// so the next footer pull asks for the same page again.
								page--;
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException error,
							String msg) {
						mPullToRefreshView.onFooterRefreshComplete();

						mPullToRefreshView.onHeaderRefreshComplete();
						// A network failure leaves the list unchanged; with "more" page is stepped
						// back so that page can be retried.
						if ("more".equals(loadType)) {
							page--;
						}
					}
				}, 1, "正在加载数据");
	}

	// 条目点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail screen with the tapped bean; position indexes mList directly, which
		// matches the adapter rows while both share one list.
		Intent intent = new Intent(context, RepairDetailActivity.class);
		intent.putExtra("bean", mList.get(position));
		startActivityForResult(intent, 10004);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent reloads from page 1, whatever the request or result code; a null
		// intent leaves the list as it is.
		if (data != null) {
			page = 1;
			toGetData(page, null);
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets to page 1 and passes a null load type, so the reply replaces the list.
		page = 1;
		toGetData(page, null);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page number advances before the request is sent; a failed request steps it back.
		toGetData(++page, "more");
	}

	@Override
	public void onClick(View v) {
		// Reached from the no-data placeholder's listener set in onActivityCreated. The confirm
		// callback starts the personal repair screen with extra current=1, and the cancel callback
		// starts the public repair screen.
		MyDialog.getDialogAndshow(activity, new MyDialog.DialogCallBack() {

			@Override
			public void dialogSure() {
				Intent intentGeren = new Intent(activity,
						PersonalReActivity.class);
				intentGeren.putExtra("current", 1);
				activity.startActivity(intentGeren);
			}

			@Override
			public void dialogCancle() {
				// 进入公共报修activity
				Intent intentpublic = new Intent(activity,
						PublicReActivity.class);
				activity.startActivity(intentpublic);
			}
		}, "确定去报修？", "个人报修", "公共报修", "温馨提示");
	}
}
