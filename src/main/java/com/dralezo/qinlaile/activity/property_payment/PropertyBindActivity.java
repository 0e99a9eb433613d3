/*
 * Lets the user confirm owner records found for a phone number and bind that phone to the current
 * community. onCreate parses the "data" extra, a JSON array string sent by QueryPropertyActivity,
 * into PropertyModel entries; initViews then lists them with a count and wires the two buttons.
 * The send-code button posts the phone to sendCode and toasts the server message. The bind button
 * needs a non-empty code and posts phone, code and the stored "curent_country" vid to bindMobile.
 * When binding returns code 10000, every activity in CommonConfig.activityList is finished and a
 * new PropertyPaymentActivity is started.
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
import com.dralezo.qinlaile.activity.adapter.PropertyAdapter;
import com.dralezo.qinlaile.activity.bean.PropertyModel;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.UnScollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业绑定
 */
public class PropertyBindActivity extends Activity implements View.OnClickListener{
	/**
	 * 物业列表
	 */
	private List<PropertyModel> dataList;
	/**
	 * Phone number from the "phone" extra; both the code request and the bind request send it
	 * unchanged.
	 */
	private String phone;
	private EditText checkCodeEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_list);
		InitTopView.initTop("绑定物业", this);
		Intent intent = getIntent();
		String data = intent.getStringExtra("data");
		phone = intent.getStringExtra("phone");
		JSONArray dataJSON;
		try {
			// Every field is read with getString, so an entry missing any of the nine keys throws
			// JSONException, which is only printed. Entries parsed before it stay in dataList.
			dataJSON = new JSONArray(data);
			dataList = new ArrayList<>();
			for(int i = 0; i < dataJSON.length(); i++){
				JSONObject jsonobj = dataJSON.getJSONObject(i);
				PropertyModel mode = new PropertyModel();
				mode.vid = jsonobj.getString("vid");
				mode.name = jsonobj.getString("name");
				mode.nickname = jsonobj.getString("nickname");
				mode.phoneNum = jsonobj.getString("mobile");
				mode.address = jsonobj.getString("address");
				mode.acreage = jsonobj.getString("acreage");
				mode.paid_month = jsonobj.getString("paid_month");
				mode.end_time = jsonobj.getString("end_time");
				mode.all_month = jsonobj.getString("all_month");
				dataList.add(mode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initViews();	
	}
	
	/**
	 * 初始化列表
	 */
	private void initViews() {
		UnScollListView mListView = (UnScollListView)findViewById(R.id.property_list);
		mListView.setAdapter(new PropertyAdapter(dataList, getApplicationContext()));
		findViewById(R.id.bind).setOnClickListener(this);
		TextView propertyNameText = (TextView)findViewById(R.id.query_propertyname);
		TextView propertyXiaoquText = (TextView)findViewById(R.id.query_xiaoquname);
		checkCodeEdit = (EditText)findViewById(R.id.checkcode_edit);
		propertyNameText.setText(SHPUtils.getParame(getApplicationContext(), "property_name"));
		propertyXiaoquText.setText(SHPUtils.getParame(getApplicationContext(), "country_name"));
		TextView propertyNum = (TextView)findViewById(R.id.propertynum);
		TextView sendCode = (TextView)findViewById(R.id.send_checkcode);
		sendCode.setOnClickListener(this);
		// The header reports dataList.size(); e.g. three parsed entries give "共查询到3条业主信息，请进行身份确认".
		propertyNum.setText("共查询到"+dataList.size()+"条业主信息，请进行身份确认");
	}

	
	/**
	 * 响应点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_checkcode:
			getCheck();
			break;
		case R.id.bind:
			/**
			 * 校验验证码不为空
			 */
			String code = checkCodeEdit.getText().toString();
			// The code is compared untrimmed, so only a completely empty field is rejected here;
			// any other text goes to the server.
			if("".equals(code)){
				ToastUtil.mackToastSHORT("请输入有效的验证码",this);
			}else{
				bindProperty(code);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 发送验证码
	 */
	private void getCheck() {
		Map<String,String> map = new HashMap<>();
		map.put("mobile", phone);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/propertyFeeOwners.html?act=sendCode",
				this, map, new ConnectUtil.CallBack() {
					
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// The server's "message" is shown whatever the response code. A
							// response without "message" throws, and then no toast appears.
							ToastUtil.mackToastSHORT(json.getString("message"),PropertyBindActivity.this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailureCallBack(HttpException e, String result) {
						
					}
				}, 1, "正在获取验证码");
	}
	
	/**
	 * @param code 验证码
	 * 绑定业主信息
	 */
	private void bindProperty(String code) {
		Map<String,String> map = new HashMap<>();
		map.put("mobile", phone);
		map.put("code", code);
		// vid comes from the shared-preference key "curent_country", the same key that
		// PropertyPaymentActivity and QueryPropertyActivity send, so the bind targets the
		// community selected elsewhere.
		map.put("vid", SHPUtils.getParame(getApplicationContext(), "curent_country"));
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, 
				"App/propertyFeeOwners.html?act=bindMobile", 
				this, map, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							ToastUtil.mackToastSHORT(json.getString("message"),PropertyBindActivity.this);
							if(json.getInt("code") == 10000){
								// PropertyPaymentActivity adds itself to this list in onCreate, so
								// finishing the listed activities closes any payment screen still
								// open before the new one starts.
								for(Activity activity : CommonConfig.activityList){
									activity.finish();
								}
								Intent intent = new Intent(getApplicationContext(),PropertyPaymentActivity.class);
								startActivity(intent);
								// This screen is finished after the new payment screen is started,
								// so going back from there does not return to the bind form.
								PropertyBindActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailureCallBack(HttpException e, String result) {
						
						
					}
				}, 1, "正在获取验证码");
		
	}
}
