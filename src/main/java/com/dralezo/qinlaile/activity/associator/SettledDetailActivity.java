/*
 * Shows the entry agreement for one merchant category. The "type" extra picks the title and is
 * posted to App/enterProtocol.html, and the returned "substance" field is rendered as HTML text.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入驻详情
 */
public class SettledDetailActivity extends Activity implements View.OnClickListener{
	private ConnectUtil utils;
	private TextView settled_context;
	private Activity activity;
	private String type = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settled_detail);
		activity = this;
		utils = new ConnectUtil();
		// Must be supplied by the caller; "1", "2" and any other value select the three titles.
		type = this.getIntent().getStringExtra("type");
		if(type.equals("1")) {
			InitTopView.initTop("家政入驻协议",this);
		} else if(type.equals("2")) {
			InitTopView.initTop("物业入驻协议",this);
		} else {
			InitTopView.initTop("商家入驻协议",this);
		}

		initView();
	}
	public void initView() {
		settled_context = (TextView) findViewById(R.id.settled_context);
		utils.showProgressDialog(this, "正在加载", 1);
		getData(type);
	}
	public void getData(String type) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", "3");
		paramsMap.put("type", type);
		utils.toConntectServer(HttpRequest.HttpMethod.POST, "App/enterProtocol.html", this, paramsMap, new ConnectUtil.CallBack() {
			@Override
			public void onSuccessCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// The value is not kept: getInt only requires a numeric code, and a missing
					// one throws, so the lines below are skipped.
					json.getInt("code");
					utils.progressDismiss();
					String substance = json.getString("substance");
					// Html.fromHtml turns the server's markup into styled text for the TextView.
					settled_context.setText(Html.fromHtml(substance));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailureCallBack(HttpException e, String result) {
				utils.progressDismiss();
			}
		}, 0, "正在提交");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Starts a new copy of this screen with the same type and closes the current one,
			// which loads the agreement again.
			case R.id.left_back_btn:
				Intent intent2 = new Intent(activity, SettledDetailActivity.class);
				intent2.putExtra("type", type);
				activity.startActivity(intent2);
				activity.finish();
				break;
			case R.id.home_btn:
				// Closes every activity registered in CommonConfig.activityList, then opens
				// MainActivity.
				for(int i = 0 ; i < CommonConfig.activityList.size() ; i++){
					Activity activity = CommonConfig.activityList.get(i);
					activity.finish();
				}
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
				break;
		}
	}
}
