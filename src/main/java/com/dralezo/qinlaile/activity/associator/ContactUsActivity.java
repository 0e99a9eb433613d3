/*
 * Shows a contact screen that fetches contact details from the server once when created. onCreate
 * sets up the top bar, binds the views, sizes the QR image and then posts the request. A reply
 * with code 10000 fills the hotline, official account and company name, and loads the QR image.
 * The hotline is kept in the phone field, which the phone icon uses to open the dialer.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DisplayUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends Activity{
	private TextView contactPhoneText;
	private TextView weicharText,contact_company;// 微信号
	protected String phone = "";
	private ImageView img;
	private XUtilsImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		
		// The loader must be assigned before toGetData, because the success callback uses it to
		// show the QR image.
		mImageLoader = MyApplication.getInstance().mImageLoader;
		InitTopView.initTop("联系我们", this);
		// init runs before toGetData so the views the callback writes into are already bound.
		init();
		toGetData();
		
	}
	private void init() {
		contactPhoneText = (TextView) findViewById(R.id.contact_phonenum);
		weicharText = (TextView) findViewById(R.id.contact_weixinhao);
		img = (ImageView) findViewById(R.id.weixinimg);
		contact_company = (TextView) findViewById(R.id.contact_company);
		// The square side is 228/392 of the screen width; multiplying first keeps integer division
		// from truncating the ratio to zero, e.g. 1080*228/392 = 628.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonConfig.screenW*228/392, CommonConfig.screenW*228/392);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = DisplayUtil.dip2px(this, 30);
		img.setLayoutParams(lp);
		
		//拨打电话
		findViewById(R.id.contact_telephone_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// phone is set only by a successful response with code 10000, so it stays empty
				// until then.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
	
	//联系我们
	private void toGetData() {
		ConnectUtil util = new ConnectUtil();
		
		util.toConntectServer(HttpRequest.HttpMethod.POST, "App/contactus.html", this, null,
				new ConnectUtil.CallBack() {
			@Override
			public void onFailureCallBack(HttpException exception, String result) {
				
			}
			@Override
			public void onSuccessCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// For any other code nothing changes, so the labels keep their layout text.
					if(json.getInt("code") == 10000){
						phone = json.getString("hotline");//电话号码
						String weixin = json.getString("wun");//微信公众号
						contactPhoneText.setText("客服热线: "+phone);
						weicharText.setText("微信公众号: "+weixin);
						contact_company.setText(json.getString("company_name"));
						mImageLoader.display(img, "http://www.contact.example/"+json.getString("qr_path"), false);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},1,"正在获取");
	}

}
