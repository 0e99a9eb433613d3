package com.dralezo.qinlaile.activity.sort;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.Country;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区县 / 小区选择
 * Extra "type" 2 lists the districts of "city", type 0 the communities of "province", "city" and
 * "area", both from the server page in extra "url". The picked item goes back as a Country under
 * "country".
 */
public class ChoiceCountryActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private List<Country> countryList = new ArrayList<Country>();
	private List<String> nameList = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_country);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		mListView = (ListView) findViewById(R.id.country_list);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		final String listKey;
		if (type == 2) {
			InitTopView.initTop("区县选择", this);
			paramsMap.put("cityId", intent.getStringExtra("city"));
			listKey = "areas";
		} else {
			InitTopView.initTop("小区选择", this);
			paramsMap.put("province", intent.getStringExtra("province"));
			paramsMap.put("city", intent.getStringExtra("city"));
			paramsMap.put("area", intent.getStringExtra("area"));
			listKey = "lists";
		}
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, intent.getStringExtra("url"),
				this, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 10000) {
								JSONArray array = json.getJSONArray(listKey);
								countryList.clear();
								nameList.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									Country country = new Country();
									country.countryId = item.getString("id");
									country.countryName = item.getString("name");
									countryList.add(country);
									nameList.add(country.countryName);
								}
								mAdapter.notifyDataSetChanged();
							} else if (code == 10007) {
								ToastUtil.mackToastSHORT(type == 2 ? "暂无区县信息" : "暂无小区信息", ChoiceCountryActivity.this);
							} else {
								ToastUtil.mackToastSHORT(json.optString("message"), ChoiceCountryActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						ToastUtil.mackToastSHORT(result, ChoiceCountryActivity.this);
					}
				}, 1, type == 2 ? "正在加载区县信息" : "正在加载小区信息");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("country", countryList.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
