/*
 * Loads the property company's profile from the server and fills a detail page: a header image
 * pager with indicator dots, plus the name, logo, description, hours, phone and address. toGetData
 * fetches the profile, saves the name and phone in shared preferences and builds one ImageView per
 * picture. It takes the header height from the first picture's height-to-width ratio and then
 * calls initView to bind the text and click handlers. phoneNum and address are kept in fields so
 * the dial and route buttons in onClick can use them later. The fee button calls tojude, which
 * asks the server whether the user is a bound owner and opens one of two payment screens based on
 * the reply's message text.
 */
package com.dralezo.qinlaile.activity.propertyreqair;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.adapter.HomeAdapter;
import com.dralezo.qinlaile.activity.associator.ResidentialBulletinActivity;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.property_payment.PropertyPaymentActivity;
import com.dralezo.qinlaile.activity.property_payment.QueryPropertyActivity;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.RoutePlanActivity;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业的详情
 *
 */
public class ProperDetailFragment extends Fragment implements View.OnClickListener{
	private Activity activity;
	private View view;
	
	private ViewPager mViewPager; // 物业头部的大图片
	private List<ImageView> list; // ViewPage资源集合
	private HomeAdapter adapter; // 头部图片适配器
	private LocationClient mLocClient;
	private ConnectUtil dialog;
	private TextView topTitle;
	private XUtilsImageLoader mImageLoader;
	private ArrayList<ImageView> dianList;
	private LinearLayout zhishiqi;
	/**
	 * Header height as a percentage of screen width, taken from the first picture, then set to 50
	 * when it is zero and capped at 60.
	 */
	private float bizhi;
	private ImageView companyIcon;
	private TextView  companyNameText;
	private TextView  descText;
	private TextView  jobTimeText;
	private TextView  phoneText;
	private TextView  locationText;
	/**
	 * Set only by a successful toGetData reply and used by onClick as the route destination. It
	 * stays null until then.
	 */
	protected String address;
	/**
	 * Filled from the reply's mobile field and used by onClick to build the dial URI.
	 */
	protected String phoneNum;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = MyApplication.getInstance().mImageLoader;
		dianList = new ArrayList<ImageView>();
		activity = getActivity();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.propertydetails, container,false);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	public void toGetData(){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The property id is read from shared preferences under "properid".
		paramsMap.put("pp_id", SHPUtils.getParame(activity,"properid"));
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/propertyDetail.html", activity, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String jsonStr) {
						try {
							JSONObject json = new JSONObject(jsonStr);
							int code = json.getInt("code");
							if (code == 10000) {
								JSONObject jsonObj = json.getJSONObject("data");
								String companyName = jsonObj.getString("company_name");    // 物业名字
								// Company name and phone are also written to shared preferences.
								SHPUtils.saveParame(activity, "property_name", companyName);
								String logo = jsonObj.getString("logo");  // 物业图标
								String desc = jsonObj.getString("desc");    // 物业描述
								String starttime = jsonObj.getString("starttime");    // 营业开始时间
								String endtime = jsonObj.getString("endtime");    // 营业结束时间
								phoneNum = jsonObj.getString("mobile");    // 物业电话号码
								SHPUtils.saveParame(activity, "property_phonenum", phoneNum);
								address = jsonObj.getString("address");    // 物业地址
								 // Each call builds a fresh image list, but only the first call
								 // creates the adapter over it.
								 list = new ArrayList<ImageView>();
								 JSONArray arr =  jsonObj.getJSONArray("pics");   // 服务器图片
								 for (int i = 0; i < arr.length(); i++) {
									    JSONObject jsonobject = arr.getJSONObject(i);      
										ImageView img = new ImageView(activity);
										// Each picture URL is a relative src joined to a fixed
										// host prefix, and the shared loader displays it.
										mImageLoader.display(img, "http://www.repairhost.example/"+jsonobject.getString("src"), false); // 图片路径
										if(i == 0){
											// h is multiplied by 100 before the integer division
											// so the ratio comes out as a whole percentage: h 300
											// and w 500 give 30000 / 500 = 60. Without the scaling
											// most ratios would truncate to 0 or 1.
											int h =  jsonobject.getInt("h")*100;
											int w =  jsonobject.getInt("w");
											bizhi = h / w;
										}
										list.add(img);
										// Indicator dots are made only when there is more than one
										// picture, which matches the list.size() > 1 guard before
										// setDian.
										if(arr.length() != 1){   // 多个
											ImageView dianImg = new ImageView(activity);
											dianList.add(dianImg);
										}	
										}
										// Called after the loop, so bizhi already holds the first
										// picture's ratio. initView also looks up mViewPager,
										// which the lines below need.
										initView(companyName,logo,desc,starttime,endtime,phoneNum,address);
										if (adapter == null) {
											adapter = new HomeAdapter(list);
										}
										// Same bounds as in initView: 0 (no pictures, or a first
										// picture wider than it is tall by more than 100 to 1)
										// becomes 50, and 60 or more becomes 60.
										if(bizhi == 0){
											bizhi =50; 
										}
										if(bizhi>=60){
											bizhi = 60;
										}
										// The height is screen width times bizhi percent: a
										// 1080-pixel-wide screen with bizhi 50 gives a
										// 540-pixel-tall pager.
										RelativeLayout.LayoutParams lp = new  RelativeLayout.LayoutParams(CommonConfig.screenW,(int) ((CommonConfig.screenW * bizhi)/100));
										mViewPager.setLayoutParams(lp);
										mViewPager.setAdapter(adapter);
									    if (list.size() > 1) {
											setDian(0, zhishiqi);
										}
							    }
						   } catch (JSONException e) {
							   e.printStackTrace();
						   }
							
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						
					}
				}, 1, "正在为你获取物业信息");
	}
	 

	
	/**
	 * Looks up the views, makes this fragment the click listener for six buttons, sizes the header
	 * container and writes the text fields. It must run before mViewPager or zhishiqi is used,
	 * since both are found here.
	 */
	private void 	initView(String companyName,String logo,String desc,String starttime,String endtime,String phoneNum,String address){
		((TextView) view.findViewById(R.id.top_title)).setText("物业详情");
		view.findViewById(R.id.left_back_btn).setVisibility(View.GONE);
		
		mViewPager = (ViewPager) view.findViewById(R.id.property_viewpager);  // 头部图片
		if(bizhi == 0){
			bizhi =50; 
		}
		if(bizhi>60){
			bizhi = 60;
		}
		// The container gets the same percentage height as the pager, worked out the same way.
		LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(CommonConfig.screenW,(int) ((CommonConfig.screenW * bizhi)/100));
		RelativeLayout contan = (RelativeLayout) view.findViewById(R.id.homework_contanier);
		contan.setLayoutParams(lp);
		
		companyIcon = (ImageView) view.findViewById(R.id.pro_yewu_icon);
		companyNameText = (TextView) view.findViewById(R.id.pro_companyname);
		descText = (TextView) view.findViewById(R.id.pro_desc);
		jobTimeText = (TextView) view.findViewById(R.id.pro_jobtime);
		phoneText = (TextView) view.findViewById(R.id.pro_phonenum);
		locationText = (TextView) view.findViewById(R.id.pro_location);
		view.findViewById(R.id.propertyde_telephone_icon).setOnClickListener(this);
		view.findViewById(R.id.propertyde_loaction_icon).setOnClickListener(this);
		view.findViewById(R.id.wuyegonggao_btn).setOnClickListener(this);
		view.findViewById(R.id.wuyejiaofei_btn).setOnClickListener(this);
		view.findViewById(R.id.gonggaobaoxiu_btn).setOnClickListener(this);
		view.findViewById(R.id.gerenbaoxiu_btn).setOnClickListener(this);

		zhishiqi = (LinearLayout) view.findViewById(R.id.zhishiqi);
		// Each page change redraws the dots so the highlighted one matches the visible page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDian(position, zhishiqi);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});	

			companyNameText.setText(companyName);
		    // A logo value of the literal text "null" is skipped, leaving the icon view unchanged.
		    if(!"null".equals(logo)){
		    	mImageLoader.display(companyIcon, "http://www.repairhost.example/"+logo, false); // 图片路径
		    }
	 		descText.setText(desc);
	    	jobTimeText.setText("营业时间: "+starttime+"-"+endtime);
    		phoneText.setText("联系电话: "+phoneNum);   
    		locationText.setText("  "+address);
	}

	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.wuyegonggao_btn:
			Intent bulletinIntent = new Intent(activity,ResidentialBulletinActivity.class);
			startActivity(bulletinIntent);
			
			break;
		case R.id.wuyejiaofei_btn:
			tojude();
			break;
		case R.id.gonggaobaoxiu_btn:  // 公共报修部分
		    Intent gonggongIntent = new Intent(activity,PublicRepairListActivity.class);
		    startActivity(gonggongIntent);
			break;
		case R.id.gerenbaoxiu_btn: // 个人报修部分
		    Intent gerenIntent = new Intent(activity,PersonalRepairListActivity.class);
		    startActivity(gerenIntent);
			break;
		    case R.id.propertyde_telephone_icon:
			//物业联系电话打电话
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(dialIntent);  
			break;
				
		case R.id.propertyde_loaction_icon:
			 Intent intent = new  Intent(activity,RoutePlanActivity.class);
			 // The stored address text is passed as the route destination.
			 intent.putExtra("endlocation", address);
			 startActivity(intent);
			 break;
		default:
			break;
		}		
	}
	
	/**
	 * Sends the stored "curent_country" value as vid. A reply is routed only by its message text:
	 * not bound opens the query screen, bound opens the payment screen, and any other message
	 * opens nothing.
	 */
	private void tojude(){   	
	    HashMap<String,String> paramsMap = new HashMap<String,String>();
	    paramsMap.put("vid", SHPUtils.getParame(activity, "curent_country"));
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/propertyFeeOwners.html?act=checkOwner",activity, 
				paramsMap, new ConnectUtil.CallBack() {
			
					@Override
					public void onSuccessCallBack(String result) {     // 请求成功之后
						try{
							JSONObject json = new JSONObject(result);
							if("未绑定业主".equals(json.getString("message"))){
								Intent jiaofeiIntent = new Intent();
								jiaofeiIntent.setClass(activity,QueryPropertyActivity.class);
								startActivity(jiaofeiIntent);
							}
							if("已绑定业主".equals(json.getString("message"))){
								Intent jiaofeiIntent = new Intent();
								jiaofeiIntent.setClass(activity,PropertyPaymentActivity.class);
								startActivity(jiaofeiIntent);
							}
					    } catch (JSONException e) {
					    	e.printStackTrace();
				    	}
					}
		
					@Override
					public void onFailureCallBack(HttpException e, String result) {
						// On failure the returned result string is shown as a toast.
						ToastUtil.mackToastSHORT(result, activity);
					}
				}, 0, "");
		 
}   


/** 设置指示点 */
public void setDian(int position,LinearLayout dianLayout) {
	dianLayout.removeAllViews();
	for (int i = 0; i < list.size(); i++) {
		ImageView img = dianList.get(i);
		if (i == position) {
			img.setImageResource(R.drawable.choice_dian);
		} else {
			img.setImageResource(R.drawable.unchoice_dian);
		}
		dianLayout.addView(img);
	}
}
	
}
