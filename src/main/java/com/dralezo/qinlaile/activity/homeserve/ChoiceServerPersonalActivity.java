/*
 * Lists the service workers near the user for the service type passed as "servertype". onCreate
 * shows a progress dialog and starts a Baidu LocationClient. On the first fix, its listener falls
 * back to CommonConfig coordinates when one reads 0.0, stops the client and calls toGetData. The
 * reply fills serverPersonalList and the customer-service QQ setting, and the dialog is dismissed
 * through the same ConnectUtil. initView then shows either the list or the no-data text, and
 * tapping a worker opens ServerPersonalDetailActivity with that worker's id and the query
 * coordinates.
 */
package com.dralezo.qinlaile.activity.homeserve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.ServerPersonalAdapter;
import com.dralezo.qinlaile.activity.bean.ServerPersonal;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.CustomService;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：ChoiceServerPersonalActivity
 * 说明：选择服务人员界面
 */
public class ChoiceServerPersonalActivity extends Activity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		AdapterView.OnItemClickListener {
	private List<ServerPersonal> serverPersonalList;
	private ServerPersonalAdapter mPersonalAdapter;
	/**
	 * Kept as a field because the progress dialog opened in onCreate is dismissed from the
	 * toGetData callbacks through this same instance.
	 */
	private ConnectUtil util;
	private ListView mListView;
	private TextView noDataText;
	private ImageView kefu;
	private String type;
	Activity activity;
	/**
	 * Holds the string "null" until a list reply has kf_settings.qq_on equal to "1"; the kefu
	 * button passes whatever it holds to CustomService.checkqq.
	 */
	private String qq_num = "null";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choiceserverpersonal);
		InitTopView.initTop("选择服务人员", this);
		activity = this;
		type = getIntent().getStringExtra("servertype");
		util = new ConnectUtil();
		util.showProgressDialog(this, "正在获取服务人员 ，请稍后", 0);
		initLocation();
		kefu = (ImageView) findViewById(R.id.kefu);
		kefu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomService.checkqq(activity,qq_num);
			}
		});
	}

	/**
	 * 方法名：initLocation()
	 * 功能描述：获取当前用户的经纬度
	 */
	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setAddrType("all");
		// An interval of 50000 ms between fixes, though onReceiveLocation stops the client after
		// the first one.
		option.setScanSpan(50000);// 设置发起定位请求的间隔时间为50000ms
		mLocClient.requestLocation();
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 方法名：toGetData()
	 * 功能描述：联网获取服务人员数据
	 * @param lon 经度
	 * @param lat 纬度
	 */
	private void toGetData(String lat, String lon, String type) {
		// The arguments arrive as (lat, lon, type) but are sent under type_id, longitude and
		// latitude.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("type_id", type);
		paramsMap.put("longitude", lon);
		paramsMap.put("latitude", lat);
		util.toConntectServer(HttpRequest.HttpMethod.POST, "App/workerList.html?act=getPage", this, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						util.progressDismiss();
						try {
							JSONObject json = new JSONObject(result);
							// Any code other than 10000 leaves serverPersonalList as it was (null
							// on the first call), so initView below shows the no-data text.
							if (json.getInt("code") == 10000) {
								JSONArray arr = json.getJSONArray("lists");
								serverPersonalList = new ArrayList<ServerPersonal>();
								for(int i=0; i<arr.length(); i++) {
									JSONObject jsonObj = arr.getJSONObject(i);
									ServerPersonal server = new ServerPersonal();
									server.setDistance(jsonObj.getString("distance"));
									server.setServerPersonalId(jsonObj.getString("id"));
									server.setServerPersonalName(jsonObj.getString("name"));
									server.setServerPersonalHeadpath(jsonObj.getString("headpic"));
									server.setServerPersonalScore(jsonObj.getString("score"));
									server.setServerPersonalLon(jsonObj.getString("longitude"));
									server.setServerPersonalLat(jsonObj.getString("latitude"));
									server.setHouserLon(jsonObj.getString("hu_longitude"));
									server.setHouserLat(jsonObj.getString("hu_latitude"));
									server.setHouserId(jsonObj.getString("house_id"));
									serverPersonalList.add(server);
								}
								// kf_settings is read only after the list is built, so if it is
								// missing, the JSONException is caught and the list already filled
								// is still shown.
								JSONObject kf_settings = json.getJSONObject("kf_settings");
								if(kf_settings.getString("qq_on").equals("1")){
									qq_num = kf_settings.getString("qq_num");
									kefu.setVisibility(View.VISIBLE);
								}else{
									kefu.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the catch, so parse errors still reach initView; a list cut
						// short by an error mid-loop shows the entries read so far.
						initView(1);
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						util.progressDismiss();
						initView(0);
					}
				}, 0, null);
	}

	/**
	 * 方法名：initView()
	 * 功能描述：初始化数据
	 * @param code 返回状态码(根据不同返回状态码初始化不同界面显示)  1：正常获取数据  0：失败
	 */
	private void initView(int code) {
		// The list is shown only for a successful, non-empty result; otherwise the nodata text is
		// made visible. An existing adapter is reused rather than rebuilt.
		if (code == 1 && serverPersonalList != null
				&& serverPersonalList.size() != 0) {
			mListView = (ListView) findViewById(R.id.serverpersonal_list);
			mListView.setOnItemClickListener(this);
			if (mPersonalAdapter == null) {
				mPersonalAdapter = new ServerPersonalAdapter(this,
						serverPersonalList,type);
			}
			mListView.setAdapter(mPersonalAdapter);
		} else {
			noDataText = (TextView) findViewById(R.id.nodata);
			noDataText.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Intent intent = new Intent(this, ServerPersonalDetailActivity.class);
		// position indexes serverPersonalList, the list the adapter was built from; lat and lon
		// are the coordinates sent with the query, which may be the CommonConfig fallback.
		intent.putExtra("workerId", serverPersonalList.get(position).getServerPersonalId());
		intent.putExtra("longitude", lon);
		intent.putExtra("latitude", lat);
		startActivity(intent);
	}

	/**
	 * Set as text by MyLocationListener from the located doubles, and read again by onItemClick.
	 */
	public String lat;
	public String lon;
	private LocationClient mLocClient;
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation loc) {
			lat = loc.getLatitude() + "";
			lon = loc.getLongitude() + "";
			String city = "";
			if ("".equals(city)) {
				// The city name is saved under "city" through SHPUtils whenever the location
				// reports one.
				city = loc.getCity();
				if (city != null)
					SHPUtils.saveParame(ChoiceServerPersonalActivity.this, "city", city);
			}
			// If either coordinate reads exactly "0.0", both are replaced with the CommonConfig
			// defaults, so a failed fix still produces a query.
			if ("0.0".equals(lat) || "0.0".equals(lon)) {
				lat = CommonConfig.lat;
				lon = CommonConfig.lon;
			}
			// Stopping here means only this fix triggers toGetData.
			mLocClient.stop();
			toGetData(lat, lon, type);
		}

	}

}
