/*
 * Shows the payment history for one owner record. onCreate puts the "nickname" and "address"
 * extras from the launching intent into the header, then posts the "oid" extra to the pay-log
 * endpoint. The callback turns each element of the response's "data" array into a PropertyModel
 * and binds the list to the ListView; any other response code shows the nodata view instead.
 * initViews has to run before getData because the callback writes to mListView.
 */
package com.dralezo.qinlaile.activity.property_payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.PaymentRecordAdapter;
import com.dralezo.qinlaile.activity.bean.PropertyModel;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费记录
 */
public class PaymentRecordActivity extends Activity {
	/**
	 * Rebuilt from scratch by each response with code 10000; the adapter is given this list
	 * instance when it is first created.
	 */
	private List<PropertyModel> dataList;
	private ListView mListView;
	private PaymentRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_record);
		InitTopView.initTop("缴费记录", this);
		Intent intent = getIntent();
		// These extras are put by PropertyPaymentActivity's record listener; a missing extra
		// arrives as null from getStringExtra and is handed to setText as is.
		initViews(intent.getStringExtra("nickname"),intent.getStringExtra("address"));
		getData(intent.getStringExtra("oid"));
	}
	private void getData(String id) {
		HashMap<String,String> map = new HashMap<>();
		map.put("oid", id);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/propertyFeePayLog.html?act=getPayLog", this, 
				map, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// Only response code 10000 is parsed. The JSON keys differ from the
							// model fields, e.g. "number" goes to paid_month and "money" goes to
							// price.
							if(json.getInt("code") == 10000){
								dataList = new ArrayList<PropertyModel>();
								JSONArray dataJSON = json.getJSONArray("data");
								for(int i = 0; i < dataJSON.length(); i++){
									JSONObject jsonobj = dataJSON.getJSONObject(i);
									PropertyModel mode = new PropertyModel();
									// optString returns an empty string instead of throwing when a
									// key is absent, so one incomplete entry does not abort the
									// whole list.
									mode.paid_month = jsonobj.optString("number");
									mode.end_time = jsonobj.optString("end_time");
									mode.pay_time = jsonobj.optString("pay_time");
									mode.price = jsonobj.optString("money");
									mode.pay_status = jsonobj.optString("pay_status");
									mode.create_time = jsonobj.optString("create_time");
									dataList.add(mode);
								}
								// On the first parsed response the adapter is created around this
								// list and attached to the ListView.
								if(adapter == null){
									adapter = new PaymentRecordAdapter(dataList, getApplicationContext());
									mListView.setAdapter(adapter);
								}
							}else{
								findViewById(R.id.nodata).setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailureCallBack(HttpException e, String result) {
						
						
					}
				}, 1, "正在获取数据");
		
	}
	/**
	 * @param addrss 
	 * @param nick 
	 * 初始化界面
	 */
	private void initViews(String nick, String addrss) {
		mListView = (ListView)findViewById(R.id.record_list);
		TextView nickText = (TextView)findViewById(R.id.nickname);
		TextView addressText = (TextView)findViewById(R.id.address);
		nickText.setText(nick);
		addressText.setText(addrss);
	}
}
