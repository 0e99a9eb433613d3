/*
 * Lists the user's saved delivery addresses and either returns one to the caller or opens it for
 * editing. onCreate reads the "addaddress" extra into type, binds the views, then posts to the
 * address list path with no parameters. Code 10007 means no addresses, and code 10000 fills
 * mDataList from "lists" and hands it to an adapter that is created once and reused on reloads.
 * After the editor closes, the list reloads whenever it returns a result Intent.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.ReceiptAddressAdapter;
import com.dralezo.qinlaile.activity.bean.ReceiptAddress;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址页面
 * 
 * 
 */
public class ReceiptAddressActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mList;// 收货地址的ListView

	private ReceiptAddressAdapter mReceiptAddressAdapter;// 收货地址的适配器

	private TextView noDataText;// 没有数据
	/**
	 * Holds the "addaddress" extra from the starting Intent. Only the value "onlinestore" switches
	 * row taps to pick-and-return mode; null or any other value means edit mode.
	 */
	private String type;
	/**
	 * A new list replaces this one on every 10000 response. It is null until the first such
	 * response, and row taps index into it by position.
	 */
	private List<ReceiptAddress> mDataList;// 收货地址的数据集合
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt_address);
		type = getIntent().getStringExtra("addaddress");
		InitTopView.initTop("收货地址", ReceiptAddressActivity.this);
		initView();
		toGetData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mList = (ListView) findViewById(R.id.receipt_list);
		mList.setOnItemClickListener(this);
		noDataText = (TextView) findViewById(R.id.nodata);
		findViewById(R.id.add_receipt).setOnClickListener(this);
	}

	private void toGetData() {
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/addressList.html", this, null, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if(code==10007){
								// When the server reports no addresses, the "default_address"
								// preference is written as the literal string "null", not removed.
								SHPUtils.saveParame(ReceiptAddressActivity.this, "default_address", "null");
								mList.setVisibility(View.GONE);
								noDataText.setVisibility(View.VISIBLE);
							}else if(code==10000){
								mList.setVisibility(View.VISIBLE);
								noDataText.setVisibility(View.GONE);
								JSONArray arr = json.getJSONArray("lists");
								 // A fresh list is built on each load, so a reload replaces the
								 // previous addresses instead of appending to them.
								 mDataList = new ArrayList<ReceiptAddress>();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject jsonObj = arr.getJSONObject(i);
									ReceiptAddress receAdd = new ReceiptAddress();
									receAdd.setAddressId(jsonObj.getString("id"));
									receAdd.setAllAddress(jsonObj.getString("addr"));
									receAdd.setAreaId(jsonObj.getString("area_id"));
									receAdd.setAreaName(jsonObj.getString("area_name"));
									receAdd.setCityId(jsonObj.getString("city_id"));
									receAdd.setCityName(jsonObj.getString("city_name"));
									receAdd.setDetailAddress(jsonObj.getString("address"));
									receAdd.setIs_default(jsonObj.getString("is_default"));
									receAdd.setMid(jsonObj.getString("mid"));
									receAdd.setPhoneNum(jsonObj.getString("mobile"));
									receAdd.setProvinceId(jsonObj.getString("province_id"));
									receAdd.setProvinceName(jsonObj.getString("province_name"));
									receAdd.setReceiptName(jsonObj.getString("consignee"));
									mDataList.add(receAdd);
								}
								// A 10000 response with an empty "lists" array looks the same on
								// screen as code 10007, but it leaves "default_address" untouched.
								if (mDataList.size() == 0) {
									mList.setVisibility(View.GONE);
									noDataText.setVisibility(View.VISIBLE);
								} else {
									// The adapter is created and attached only on the first
									// non-empty load. Later loads just pass it the new list
									// through setData.
									if (mReceiptAddressAdapter == null) {
										mReceiptAddressAdapter = new ReceiptAddressAdapter(
												ReceiptAddressActivity.this);
										mList.setAdapter(mReceiptAddressAdapter);
									}
									mReceiptAddressAdapter.setData(mDataList);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						mList.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
					}
				}, 1, "正在获取收货地址");
	}

	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(ReceiptAddressActivity.this,
				EditAndAddReceiptAddressActivity.class);
		// An empty "type" extra opens the editor to add a new address; an item tap passes the
		// address id in this extra instead.
		intent.putExtra("type", "");
		startActivityForResult(intent, 888);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// equals is called on the constant, so a null type safely falls into the edit branch.
		if("onlinestore".equals(type)){
			Intent intent = new Intent();
			intent.putExtra("addaddress", mDataList.get(position));
			// The caller receives result code 10005 with the chosen ReceiptAddress under the
			// "addaddress" key.
			setResult(10005, intent);
			ReceiptAddressActivity.this.finish();
		}else{
			Intent intent = new Intent(ReceiptAddressActivity.this,
					EditAndAddReceiptAddressActivity.class);
			intent.putExtra("type", mDataList.get(position).getAddressId());
			intent.putExtra("receiptaddress", mDataList.get(position));
			startActivityForResult(intent, 888);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request and result codes are not checked: any child that returns a non-null Intent
		// triggers a reload, and a cancelled child with no data does not.
		if (data != null) {
			toGetData();
		}
	}
}
