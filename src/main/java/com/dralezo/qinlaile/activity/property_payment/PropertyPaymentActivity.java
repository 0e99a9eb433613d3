/*
 * Lists the owner records already bound in the current community and lets the user view records,
 * pay, delete or rename each one. onCreate registers the activity in CommonConfig.activityList,
 * fills the header from shared preferences and calls toQueryProperty. The query callback builds
 * dataList and creates the adapter once, at which point setListener attaches four click handlers.
 * Each handler reads the row position from the clicked view's tag and indexes dataList with it.
 * Delete and rename post to the server and, on code 10000, call toQueryProperty again, which hands
 * the new list to the existing adapter through setData.
 */
package com.dralezo.qinlaile.activity.property_payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.PropertyPaymentAdapter;
import com.dralezo.qinlaile.activity.bean.PropertyModel;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.MyDialog;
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
 *物业缴费 
 */
public class PropertyPaymentActivity extends Activity{
	private UnScollListView mListView;
	/**
	 * Replaced by each query response. The row listeners read this field at click time, so they
	 * use the latest list rather than the one present when they were attached.
	 */
	protected List<PropertyModel> dataList;
	private PropertyPaymentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_payment);
		// Registering here lets PropertyBindActivity finish this screen before it opens a new one
		// after a successful bind.
		CommonConfig.activityList.add(this);
		InitTopView.initTop("物业缴费", this);
		initViews();
		toQueryProperty();//查询相关的物业
	}

	/**
	 * 查询业主信息
	 */
	private void toQueryProperty() {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("vid", SHPUtils.getParame(this, "curent_country"));
		// "isbind" is "1" here, while QueryPropertyActivity sends "0" to the same searchOwner
		// endpoint together with a mobile number.
		paramsMap.put("isbind", "1");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/propertyFeeOwners.html?act=searchOwner", this, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if(json.getInt("code") == 10000){
								dataList = new ArrayList<PropertyModel>();
								JSONArray dataJSON = json.getJSONArray("data");
								for(int i = 0; i < dataJSON.length(); i++){
									JSONObject jsonobj = dataJSON.getJSONObject(i);
									PropertyModel mode = new PropertyModel();
									mode.id = jsonobj.getString("id");
									mode.vid = jsonobj.getString("vid");
									mode.name = jsonobj.getString("name");
									mode.nickname = jsonobj.getString("nickname");
									mode.per_square_meterm = jsonobj.getString("per_square_meter");
									mode.phoneNum = jsonobj.getString("mobile");
									mode.address = jsonobj.getString("address");
									mode.acreage = jsonobj.getString("acreage");
									mode.paid_month = jsonobj.getString("paid_month");
									mode.end_time = jsonobj.getString("end_time");
									mode.all_month = jsonobj.getString("all_month");
									dataList.add(mode);
								}
								// setListener runs only when the adapter is first created, because
								// the listeners are stored on the adapter and the adapter is
								// reused for later responses.
								if(adapter == null){
									adapter = new PropertyPaymentAdapter(dataList, getApplicationContext());
									mListView.setAdapter(adapter);
									setListener();
								}else{
									adapter.setData(dataList);
								}
								
							}else if(json.getInt("code") == 10004){
								if(adapter != null){
									dataList.clear();
									adapter.setData(dataList);
								}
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
	/**
	 * 监听事件
	 */
	private void setListener() {
		adapter.recordListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter tags each button with its row position; e.g. tag "2" selects the
				// third PropertyModel in dataList.
				int index = Integer.valueOf(v.getTag().toString());
				Intent intent = new Intent(getApplicationContext(),PaymentRecordActivity.class);
				intent.putExtra("oid", dataList.get(index).id);
				intent.putExtra("address", dataList.get(index).address);
				intent.putExtra("nickname", dataList.get(index).nickname);
				startActivity(intent);
			}
		};
		adapter.paymentListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = Integer.valueOf(v.getTag().toString());
				Intent intent = new Intent(getApplicationContext(),PaymentInfoActivity.class);
				// The whole PropertyModel is passed as one extra, so the bean must be Serializable
				// or Parcelable for putExtra to accept it.
				intent.putExtra("mode", dataList.get(index));
				startActivity(intent);
				
			}
		};
		adapter.delectListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index is final so that the dialog callback, which runs later, can capture it.
				// The record's id is looked up only when the user confirms.
				final int index = Integer.valueOf(v.getTag().toString());
				MyDialog.getDialogAndshow(PropertyPaymentActivity.this, 
						new MyDialog.DialogCallBack() {
					@Override
					public void dialogSure() {
						toDelect(dataList.get(index).id);
						
					}
					@Override
					public void dialogCancle() {
						
					}
				}, "确定删除？", "删除", "取消", "");
				
			}
		};
		adapter.alterLintener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = Integer.valueOf(v.getTag().toString());
				getDialogAndshow(index);
			}
		};
	}
	
	/**
	 *物业缴费 删除相关业主信息
	 */
	protected void toDelect(String id) {
		Map<String,String> map = new HashMap<>();
		map.put("oid", id);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, 
				"App/propertyFeeOwners.html?act=delOwner", this, map, 
				new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if(json.getInt("code") == 10000){
								ToastUtil.mackToastSHORT(json.getString("message"), getApplicationContext());
								// After a delete the list is queried again, so the server's state
								// decides which rows remain instead of a row being removed
								// locally.
								toQueryProperty();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailureCallBack(HttpException e, String result) {
						
						
					}
		}, 1, "正在为您删除");
	}
	/*
	 * 结束列表中的activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing this screen also finishes every activity registered in
		// CommonConfig.activityList, this one included.
		for(Activity activity : CommonConfig.activityList){
			activity.finish();
		}
	}

	/**
	 * 初始化用户界面View
	 */
	private void initViews() {
		mListView = (UnScollListView)findViewById(R.id.property_list);
		/**
		 * 获取当前的物业名称
		 */
		TextView propertyNameText = (TextView)findViewById(R.id.query_propertyname);
		TextView propertyXiaoquText = (TextView)findViewById(R.id.query_xiaoquname);

		propertyNameText.setText(SHPUtils.getParame(getApplicationContext(), "property_name"));
		propertyXiaoquText.setText(SHPUtils.getParame(getApplicationContext(), "country_name"));
	}
	/**
	 * Opens a rename dialog for the row at index. The save button rejects an empty name; otherwise
	 * it dismisses the dialog and sends the name with that row's id and vid to alterName.
	 */
	public void getDialogAndshow(final int index){
		final Dialog dialog = new Dialog(this, R.style.MyDialogLogin);
		dialog.setContentView(R.layout.alter_nickname);
		dialog.show();
		final EditText nameText = (EditText)dialog.findViewById(R.id.homename);
		dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("".equals(nameText.getText().toString())){
					ToastUtil.mackToastSHORT("请输入住户名", PropertyPaymentActivity.this);
				}else{
					dialog.dismiss();
					// The row is looked up when save is pressed, using the index captured when the
					// dialog was opened.
					PropertyModel mode = dataList.get(index);
					alterName(nameText.getText().toString(),mode.id,mode.vid);
				}
			}
		});
	}
	/**
	 * 修改业主名称
	 * @param name 业主名称
	 */
	public void alterName(String name, String oid, String vid){
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("name", name);
		paramsMap.put("oid", oid);
		paramsMap.put("vid", vid);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/propertyFeeOwners.html?act=editNickname",
				this, paramsMap, new ConnectUtil.CallBack() {
					
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// On code 10000 the whole list is queried again, so the new name is
							// shown as the server returns it.
							if(json.getInt("code") == 10000){
								toQueryProperty();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailureCallBack(HttpException e, String result) {
					}
		}, 1, "正在为你提交");
	}
}
