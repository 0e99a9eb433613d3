/*
 * Shows a list of categories fetched from the server and opens an application screen for the one
 * tapped. onCreate binds the list and its click listener first, then posts app_id "3" to the entry
 * path. The success callback parses "typeList" into ProvinceModel items and only then attaches the
 * adapter, so rows appear after the response. A tap passes the ProvinceModel at that row position
 * to SettledApplicationActivity as the "bean" extra.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.ProviceNameAdapter;
import com.dralezo.qinlaile.activity.bean.ProvinceModel;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请类别页
 * 
 */
public class LiebieActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Filled from "typeList" only after a response with code 10000; until then it is null, and
	 * openApplication indexes into it by the tapped row's position.
	 */
	private List<ProvinceModel> provinceList;
	private ProviceNameAdapter mProviceNameAdapter;
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaction_expandlistview);
		InitTopView.initTop("申请类别", LiebieActivity.this);
		initView();
		// initView must run before this call, because the success callback writes into mListView.
		toGetData("App/applyEntering.html");
	}

	private void toGetData(String path) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", "3");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, path,
				LiebieActivity.this, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// Any other code leaves the list with no adapter. provinceList is
							// assigned before the loop, so a JSONException on a later item leaves
							// it partly filled with nothing shown.
							if(code==10000){
								provinceList = new ArrayList<ProvinceModel>();
								JSONArray arr = json.getJSONArray("typeList");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonO = arr.getJSONObject(i);
									ProvinceModel pro = new ProvinceModel();
									pro.setName(jsonO.getString("name"));
									// The server's "id" is stored through setProvinceId, the
									// model's id field.
									pro.setProvinceId(jsonO.getString("id"));
									provinceList.add(pro);
								}
								mProviceNameAdapter = new ProviceNameAdapter(LiebieActivity.this, provinceList);
								mListView.setAdapter(mProviceNameAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// A failed request does nothing, so the list stays empty and taps have no rows
					// to hit.
					@Override
					public void onFailureCallBack(HttpException e, String result) {
						
					}
				}, 0, "正在提交");
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.mlist);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		openApplication(position);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LiebieActivity.this.finish();
	};
	private void openApplication(final int position) {
			Intent intent = new Intent(LiebieActivity.this,  SettledApplicationActivity.class);
			// position indexes provinceList directly, which works because the adapter was built
			// from this same list in the same order.
			intent.putExtra("bean", provinceList.get(position));
			startActivity(intent);
		}
}
