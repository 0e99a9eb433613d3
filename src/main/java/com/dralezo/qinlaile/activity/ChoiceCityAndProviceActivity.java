/*
 * Loads a province list or a city list from the server and returns the row the user taps. The
 * "type" extra picks the mode: "choicecity" loads the cities of the passed province id from the
 * passed url, and any other value loads all provinces from a fixed address. The parsed list is
 * kept in a field, and a tap returns the model at that position under "bean" with result code 508,
 * then finishes.
 */
package com.dralezo.qinlaile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.CityNameAdapter;
import com.dralezo.qinlaile.activity.adapter.ProviceNameAdapter;
import com.dralezo.qinlaile.activity.bean.CityModel;
import com.dralezo.qinlaile.activity.bean.ProvinceModel;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceCityAndProviceActivity extends Activity implements
        OnItemClickListener {

	private ListView mListView;

	private CityNameAdapter mCityNameAdapter;

	private ProviceNameAdapter mProviceNameAdapter;

	/**
	 * The mode chosen by the caller. setResu reads it again to decide which list a tapped position
	 * indexes.
	 */
	private String type;

	private List<ProvinceModel> provinceList;
	private List<CityModel> cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaction_expandlistview);
		initView();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		if ("choicecity".equals(type)) {
			String proviceId = intent.getStringExtra("proviceid");
			String url = intent.getStringExtra("url");
			InitTopView.initTop("城市选择", this);
			Map<String, String> paramsMap = new HashMap<String, String>();
			String from = intent.getStringExtra("from");
			// from "0" sends the id as province_id; any other value, or no from at all, sends it
			// as provinceId. areaLevel is always 3 for the city request.
			if("0".equals(from)){
				paramsMap.put("province_id", proviceId);
			}else{
				paramsMap.put("provinceId", proviceId);
			}
			paramsMap.put("areaLevel","3");
			ConnectUtil utils = new ConnectUtil();
			utils.toConntectServer(HttpRequest.HttpMethod.POST, url,
					ChoiceCityAndProviceActivity.this, paramsMap,
					new ConnectUtil.CallBack() {

						@Override
						public void onSuccessCallBack(String result) {
							try {
								JSONObject json = new JSONObject(result);
								// Only code 10000 fills the list; otherwise the list view stays
								// empty and no rows can be tapped.
								if (json.getInt("code") == 10000) {
									JSONArray jsonArr = json
											.getJSONArray("citys");
									cityList = new ArrayList<CityModel>();
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject jsonObj = jsonArr
												.getJSONObject(i);
										CityModel city = new CityModel();
										city.setName(jsonObj.getString("name"));
										city.setCityId(jsonObj.getString("id"));
										cityList.add(city);
									}
									// The adapter is built over cityList itself, so row positions
									// match list indexes, and setResu relies on that.
									if (mCityNameAdapter == null) {
										mCityNameAdapter = new CityNameAdapter(
												ChoiceCityAndProviceActivity.this,
												cityList);
									}
									mListView.setAdapter(mCityNameAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailureCallBack(HttpException e,
								String result) {

						}
					}, 1, "正为你加载城市信息");
		} else {
			InitTopView.initTop("省份选择", this);
			ConnectUtil utils = new ConnectUtil();
			// The province request takes no parameters, so null is passed for them.
			utils.toConntectServer(HttpRequest.HttpMethod.POST, "App/bindAddress.html",
					ChoiceCityAndProviceActivity.this, null,
					new ConnectUtil.CallBack() {

						@Override
						public void onSuccessCallBack(String result) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getInt("code") == 10000) {
									JSONArray jsonArr = json
											.getJSONArray("provinces");
									provinceList = new ArrayList<ProvinceModel>();
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject jsonObj = jsonArr
												.getJSONObject(i);
										ProvinceModel province = new ProvinceModel();
										province.setName(jsonObj.getString("name"));
										province.setProvinceId(jsonObj.getString("id"));
										provinceList.add(province);
									}
									if (mProviceNameAdapter == null) {
										mProviceNameAdapter = new ProviceNameAdapter(
												ChoiceCityAndProviceActivity.this,
												provinceList);
									}
									mListView.setAdapter(mProviceNameAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailureCallBack(HttpException e,
								String result) {

						}
					}, 1,"正在加载省份信息");

		}

	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.mlist);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
		setResu(position);
	}

	/**
	 * Taps can only arrive after an adapter was set, which happens only once the matching list was
	 * filled, so the list indexed here is populated.
	 */
	private void setResu(int position) {
		Intent intent = new Intent();
		if("choicecity".equals(type)){
			intent.putExtra("bean", cityList.get(position));
		}else{
			intent.putExtra("bean", provinceList.get(position));
		}
		setResult(508, intent);
		finish();
	}

}
