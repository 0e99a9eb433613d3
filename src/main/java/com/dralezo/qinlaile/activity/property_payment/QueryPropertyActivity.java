/*
 * Looks up owner records for a phone number in the current community and opens the next screen
 * according to the server's answer. onClick trims the typed number and rejects it if it is empty
 * or if CheckStringUtil.checkAccount returns a message for it; only then does it call
 * toQueryProperty. That method posts vid, mobile and isbind "0" to searchOwner. Code 10000 opens
 * PropertyBindActivity with the phone and the "data" array as a string, and code 10004 opens
 * QueryPropertyNoResultActivity with the phone.
 */
package com.dralezo.qinlaile.activity.property_payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *物业缴费方法 业主查询
 */
public class QueryPropertyActivity extends Activity implements View.OnClickListener{
	private EditText phoneEdit;
	/**
	 * Trimmed number from the latest click. The response callback reads this field, so a second
	 * click before the response arrives changes the number that gets passed on.
	 */
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryproperty);
		InitTopView.initTop("查询物业", this);
		initViews();
	}
	
	/**
	 * 查询物业 
	 */
	private void toQueryProperty() {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("vid", SHPUtils.getParame(this, "curent_country"));
		// phoneNum is set in onClick just before this method runs.
		paramsMap.put("mobile", phoneNum);
		paramsMap.put("isbind", "0");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, 
				"App/propertyFeeOwners.html?act=searchOwner", this,
				paramsMap, new ConnectUtil.CallBack() {
					
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// The intent starts with no target class; only the two handled
							// response codes give it one.
							Intent intent = new Intent();
							if(json.getInt("code") == 10000){
								intent.setClass(getApplicationContext(),PropertyBindActivity.class);
								JSONArray dataJSON = json.getJSONArray("data");
								intent.putExtra("phone", phoneNum);
								// The array is passed in its string form, and PropertyBindActivity
								// rebuilds it with new JSONArray.
								intent.putExtra("data", dataJSON.toString());
							}else if(json.getInt("code") == 10004){
								intent.setClass(getApplicationContext(),QueryPropertyNoResultActivity.class);
								// The no-result screen reads the number under the key "phonenum",
								// not the "phone" key used for the bind screen.
								intent.putExtra("phonenum", phoneNum);
							}
							// 其他返回码时没有目标界面
							if(intent.getComponent() != null){
								startActivity(intent);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailureCallBack(HttpException e, String result) {
						
					}
				}, 1, "正为您查询");
		
	
	}

	private void initViews() {
		findViewById(R.id.sure).setOnClickListener(this);
		/**
		 * 获取当前的物业名称
		 */
		TextView propertyNameText = (TextView)findViewById(R.id.query_propertyname);
		TextView propertyXiaoquText = (TextView)findViewById(R.id.query_xiaoquname);

		phoneEdit = (EditText)findViewById(R.id.query_phonenum);
		
		propertyNameText.setText(SHPUtils.getParame(getApplicationContext(), "property_name"));
		propertyXiaoquText.setText(SHPUtils.getParame(getApplicationContext(), "country_name"));

	}

	@Override
	public void onClick(View v) {
		phoneNum = phoneEdit.getText().toString().trim();
		/**
		 * 校验手机号格式
		 */
		if("".equals(phoneNum)){
			ToastUtil.mackToastSHORT("请输入手机号码",getApplicationContext());
		}else{
			// checkAccount returns null for an accepted number; otherwise it returns a message,
			// which is shown as the toast.
			String checkAccountResult = CheckStringUtil.checkAccount(phoneNum);
			if(null != checkAccountResult){
				ToastUtil.mackToastSHORT(checkAccountResult, getApplicationContext());
			}else{
				toQueryProperty();
			}
		}
	}
}
