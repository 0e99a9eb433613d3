/*
 * Shows the details of one property-management company. It posts the id from the launching intent
 * to the server, and only when the reply arrives does it inflate the layout, fill the text views,
 * load the logo and build a swipeable picture pager with indicator dots. The pager's height comes
 * from the first picture's aspect ratio, kept in bizhi, which both the callback and initView
 * clamp. Taps on the phone and location icons open the dialer or a route-planning screen, using
 * the number and address saved from the reply.
 */
package com.dralezo.qinlaile.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.HomeAdapter;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.RoutePlanActivity;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetails extends Activity implements View.OnClickListener{
	private ViewPager mViewPager;
	private HomeAdapter adapter;
	private List<ImageView> list;
	private ImageView  companyIcon;
	private TextView companyNameText	,descText	,jobTimeText	,phoneText,	locationText;
	private LocationClient mLocClient;
	private XUtilsImageLoader mImageLoader;
	private LinearLayout zhishiqi;
	/**
	 * Holds one dot view per picture. It is filled only when the reply has more than one picture,
	 * and setDian reuses these same views by index.
	 */
	private ArrayList<ImageView> dianList;
	/**
	 * The first picture's height as a percentage of its width, used to size the pager; 0 means the
	 * ratio is unknown.
	 */
	private float bizhi;
	protected String phoneNum;
	protected String address;
	private String proId;
	private ConnectUtil dialog;
	private TextView topTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id passed in under "propid" is sent to the server as pp_id.
		proId = this.getIntent().getStringExtra("propid");
		mImageLoader = MyApplication.getInstance().mImageLoader;
		dianList = new ArrayList<ImageView>();
		toGetData();
	}

	private void toGetData() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("pp_id", proId);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/propertyDetail.html", this, paramsMap,
				new ConnectUtil.CallBack() {
			@Override
			public void onSuccessCallBack(String result) {
				// The layout is inflated here rather than in onCreate, so the screen stays empty
				// until the server answers. The findViewById calls in initView depend on this
				// running first.
				setContentView(R.layout.propertydetails);
				InitTopView.initTop("物业详情", PropertyDetails.this);
				try {
					JSONObject json = new JSONObject(result);
					// Only code 10000 is handled; any other code leaves the inflated layout with
					// empty fields.
					if (json.getInt("code") == 10000) {
						JSONObject jsonObj = json.getJSONObject("data");
						String companyName = jsonObj.getString("company_name");
						String logo = jsonObj.getString("logo");
						String desc = jsonObj.getString("desc");
						String starttime = jsonObj.getString("starttime");
						String endtime = jsonObj.getString("endtime");
						phoneNum = jsonObj.getString("mobile");
						address = jsonObj.getString("address");
						list = new ArrayList<ImageView>();
						JSONArray arr = jsonObj.getJSONArray("pics");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonobject = arr.getJSONObject(i);
							ImageView img = new ImageView(PropertyDetails.this);
							mImageLoader.display(img, "http://www.app-host.example/"
									+ jsonobject.getString("src"), false);
							if(i==0){
								// The height is multiplied by 100 before the division so the
								// result is a percentage: w 600 and h 300 give 30000/600 = 50, a
								// pager half as tall as the screen is wide. A zero width gives 0
								// instead of a division by zero.
								int  h = jsonobject.getInt("h")*100;
								int  w = jsonobject.getInt("w");
								bizhi = w == 0 ? 0 : (float) h/w;
							}
							list.add(img);
							// A single picture gets no dot, so no indicator is shown for it.
							if(arr.length()!=1){
								ImageView dianImg = new ImageView(PropertyDetails.this);
								dianList.add(dianImg);
							}
						}
						initView(companyName,logo, desc, starttime, endtime, phoneNum, address);
						if (adapter == null) {
							adapter = new HomeAdapter(list);
						}
						// A missing ratio defaults to 50 and tall pictures are capped at 60: h 900
						// and w 600 give 150, which is clamped to 60, so the pager is at most 60%
						// of the screen width tall.
						if(bizhi==0){
							bizhi = 50;
						}
						if(bizhi>=60){
							bizhi=60;
						}
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								CommonConfig.screenW,
								(int) (CommonConfig.screenW * bizhi / 100));
						mViewPager.setLayoutParams(lp);
						mViewPager.setAdapter(adapter);
						// Draws the dots with the first one highlighted, under the same
						// more-than-one-picture condition that filled dianList.
						if(list.size()>1){
							setDian(0, zhishiqi);
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailureCallBack(HttpException e, String result) {
				// Inflates the same layout on failure so the screen is not left blank, though no
				// fields are filled.
				setContentView(R.layout.propertydetails);
				InitTopView.initTop("物业详情", PropertyDetails.this);
			}
		},1,"正在为你获取物业信息");
	}

	private void initView(String companyName, String logo, String desc, String starttime, String endtime, String phoneNum2, String address2) {
		mViewPager = (ViewPager) findViewById(R.id.property_viewpager);
		// Repeats the clamp from the callback so the container gets the same height as the pager.
		// It uses >60 here rather than >=60, and both end at 60.
		if(bizhi==0){
			bizhi = 50;
		}
		if(bizhi>60){
			bizhi=60;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				CommonConfig.screenW,
				(int) (CommonConfig.screenW * bizhi / 100));
		RelativeLayout contan = (RelativeLayout) findViewById(R.id.homework_contanier);
		contan.setLayoutParams(lp);
		companyIcon = (ImageView) findViewById(R.id.pro_yewu_icon);
		companyNameText = (TextView) findViewById(R.id.pro_companyname);
		descText = (TextView) findViewById(R.id.pro_desc);
		jobTimeText = (TextView) findViewById(R.id.pro_jobtime);
		phoneText = (TextView) findViewById(R.id.pro_phonenum);
		locationText = (TextView) findViewById(R.id.pro_location);
		findViewById(R.id.propertyde_loaction_icon).setOnClickListener(this);
		findViewById(R.id.propertyde_telephone_icon).setOnClickListener(this);
		zhishiqi = (LinearLayout) findViewById(R.id.zhishiqi);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageSelected(int position) {
				// Redraws the dots so the selected page's dot is the highlighted one.
				setDian(position, zhishiqi);
			}
		});
		companyNameText.setText(companyName);
		// Skips the logo when the server sends the text "null" as its path.
		if(!"null".equals(logo)){				
			mImageLoader.display(companyIcon, "http://www.app-host.example/" + logo, false);
		}
		descText.setText(desc);
		jobTimeText.setText("营业时间: "+starttime+"-"+endtime);
		phoneText.setText("联系电话: "+phoneNum2);
		locationText.setText("  "+address2);
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.propertyde_telephone_icon://拨打物业电话
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent1 = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
			break;
		case R.id.propertyde_loaction_icon:
			Intent intent = new Intent(this,RoutePlanActivity.class);
			// The address from the reply becomes the route's end point under "endlocation".
			intent.putExtra("endlocation",address);
			startActivity(intent);
			break;
		}
		
	}
	//设置图片指示点
	public void setDian(int position,LinearLayout dianLayout){
		// Clears the layout and re-adds every dot on each call, so the same ImageViews are never
		// added twice. Only the dot at position gets the choice drawable.
		dianLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			ImageView	img = dianList.get(i);
			if(i==position){
				img.setImageResource(R.drawable.choice_dian);
			}else{
				img.setImageResource(R.drawable.unchoice_dian);
			}
			dianLayout.addView(img);
		}
	}
	
	
}
