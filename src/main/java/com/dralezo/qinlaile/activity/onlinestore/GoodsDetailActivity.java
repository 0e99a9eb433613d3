/*
 * Shows a product's details. onCreate reads "goods_id", opens a progress dialog through the
 * activity's ConnectUtil and calls getData. The success callback dismisses the dialog, binds views
 * and listeners, toasts the server message and shows monthly sales. On code 10000 it fills the
 * name, price, description and tag labels, and builds an image carousel whose height follows the
 * first image's aspect ratio, clamped to 40–54% of the screen width. setDian redraws the indicator
 * dots on each page change, and onClick keeps a quantity counter that never goes below zero.
 */
package com.dralezo.qinlaile.activity.onlinestore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.adapter.HomeAdapter;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 * 
 */
@TargetApi(9)
public class GoodsDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * One ImageView per entry of the images array; it stays null until a code-10000 reply, and
	 * setDian reads its size.
	 */
	private List<ImageView> adsLists;
	/** viewpager **/
	private ViewPager mHomeViewPager;
	/**
	 * Indicator dots, index-aligned with adsLists; setDian fetches one dot for each image index.
	 */
	private List<ImageView> dianList;
	private HomeAdapter adapter;
	/**
	 * Used only for the progress dialog; getData sends the request through its own ConnectUtil.
	 */
	private ConnectUtil utils;
	private Activity activity;
	private XUtilsImageLoader mImageLoader;
	/**
	 * Carousel height as a percentage of the screen width, taken from the first image.
	 */
	private float bizhi;
	private RelativeLayout con;
	private LinearLayout zhishiq;
	TextView goods_name, goods_price, goods_num, goods_number,
			goods_detail_add, goods_des;
	RatingBar goods_star;
	ImageView add_goods_icon, delect_goods_icon;
	LinearLayout goods_tags;
	/**
	 * Chosen quantity; onClick keeps it at zero or above.
	 */
	int num = 0;
	String goods_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		InitTopView.initTop("商品详情", this);
		goods_id=this.getIntent().getStringExtra("goods_id");
		this.activity = this;
		mImageLoader = MyApplication.getInstance().mImageLoader;
		// 轮播图片指示点
		dianList = new ArrayList<ImageView>();
		this.utils=new ConnectUtil();
		// Both callbacks close this dialog through the utils field.
		utils.showProgressDialog(this,"正在加载", 0);
		getData(goods_id);
		
	}
	public void initView() {
		goods_name = (TextView) findViewById(R.id.goods_name);
		goods_star = (RatingBar) findViewById(R.id.goods_star);
		goods_price = (TextView) findViewById(R.id.goods_price);
		goods_num = (TextView) findViewById(R.id.goods_num);
		add_goods_icon = (ImageView) findViewById(R.id.add_goods_icon);
		delect_goods_icon = (ImageView) findViewById(R.id.delect_goods_icon);
		goods_number = (TextView) findViewById(R.id.goods_number);
		goods_detail_add = (TextView) findViewById(R.id.goods_detail_add);
		goods_tags = (LinearLayout) findViewById(R.id.goods_tags);
		goods_des = (TextView) findViewById(R.id.goods_des);
		
		//设定布局参数
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				CommonConfig.screenW, CommonConfig.screenW * 450 / 1337);
		con = (RelativeLayout) findViewById(R.id.viewpager_contanier);
		
		con.setLayoutParams(lp2);
		zhishiq = (LinearLayout) findViewById(R.id.zhishiqi);
		mHomeViewPager = (ViewPager) findViewById(R.id.home_viewpager);
		// Only page selection is handled: it redraws the dots with the selected one highlighted.
		mHomeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setDian(position, zhishiq);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	public void setDian(int position,LinearLayout dianLayout) {
		// The same dot views are re-added on each call, so they are first removed from the layout,
		// since a view can have only one parent.
		dianLayout.removeAllViews();
		for (int i = 0; i < adsLists.size(); i++) {
			ImageView img = dianList.get(i);
			if (i == position) {
				img.setImageResource(R.drawable.choice_dian);
			} else {
				img.setImageResource(R.drawable.unchoice_dian);
			}
			dianLayout.addView(img);
		}
	}

	public void initEvent() {
		add_goods_icon.setOnClickListener(this);
		delect_goods_icon.setOnClickListener(this);
		// No case in onClick matches this view's id, so its clicks reach the default branch, which
		// does nothing.
		goods_detail_add.setOnClickListener(this);
	}
	public void getData(String goods_id){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The app_id is always sent as "3" with the product id.
		paramsMap.put("app_id", "3");
		paramsMap.put("goods_id", goods_id);
		ConnectUtil utils=new ConnectUtil();
		utils.toConntectServer(HttpRequest.HttpMethod.POST, "App/productDetail.html",GoodsDetailActivity.this, 
				paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// Views and listeners are bound only here, so they stay null until a
						// successful reply arrives, and are ready before either branch of parsing.
						GoodsDetailActivity.this.utils.progressDismiss();
						initView();
						initEvent();
						JSONObject json;
						try {
							json = new JSONObject(result);
							int code = json.getInt("code");
							String message = json.getString("message");
							// The server message is toasted whatever the code is.
							ToastUtil.mackToastLONG(message,GoodsDetailActivity.this.activity);
							String monthSellNum=json.getString("monthSellNum");
							// A literal "null" or empty value shows zero sales; "12" shows 月售12份.
							if( "null".equals(monthSellNum) || monthSellNum.isEmpty() ||  monthSellNum.length() == 0){
								goods_num.setText("月售0份");
							}else{
								goods_num.setText("月售"+json.getString("monthSellNum")+"份");
							}
							if (code == 10000) {
								
								adsLists = new ArrayList<ImageView>();
								JSONObject info = new JSONObject(json.getString("info"));
						        String product_name = info.getString("product_name");
						        String price=info.getString("price");
						        String goods_context=info.getString("desc");
						        String tags=info.getString("tags");
						        if(!"null".equals(product_name)){
						        	goods_name.setText(product_name);
						        }
						        // A literal "null" price is shown as "0.00".
						        if("null".equals(price)){
						        	goods_price.setText("0.00");
						        }else{
						        	goods_price.setText(price);
						        }
						        if(!"null".equals(goods_context)){
						        	goods_des.setText(goods_context);
						        }
						        if(!"null".equals(info.getString("tags"))){
						        	// Tags arrive comma-separated: "a,b" adds two green, centred
						        	// labels, each with a 25-pixel right margin.
						        	String [] img_tags=tags.split(",");
							        for (int i=0;i<img_tags.length;i++){
							        	TextView tag_img=new TextView(getApplicationContext());
							        	tag_img.setBackgroundResource(R.drawable.goods_tag);
							        	tag_img.setText(img_tags[i]);
							        	tag_img.setGravity(Gravity.CENTER_HORIZONTAL);
							        	tag_img.setTextColor(Color.rgb(66, 192, 23));
							        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							        	layoutParams.setMargins(0, 0, 25, 0);
							        	tag_img.setLayoutParams(layoutParams);
							        	goods_tags.addView(tag_img);
							        }
						        }
								JSONArray arr = info.getJSONArray("images");
					            for (int i = 0; i < arr.length(); i++) {
					            	JSONObject image = arr.getJSONObject(i);
					                ImageView imageView= new ImageView(activity);
					                String url = image.getString("src");
					                mImageLoader.display(imageView, "http://shop.example/"+url,
												false);
					                adsLists.add(imageView);
					                if (i ==0 && image.getInt("w") != 0){
					                	// h and w are ints, so the percentage is truncated before
					                	// it becomes a float; a w of 0 leaves the ratio at 0.
					                	bizhi = image.getInt("h")*100/image.getInt("w");
					                }
					            }
					            
								// One dot per image, so the two lists stay the same length for
								// setDian.
								for (int i = 0; i < adsLists.size(); i++) {
									ImageView img = new ImageView(GoodsDetailActivity.this);
									dianList.add(img);
								}
								// A ratio of 0 (no images, a width of 0, or h*100 below w) keeps the default
								// height and draws no dots.
								if (bizhi != 0){
					            // Clamp example: h=600 and w=1000 give 60, clamped to 54, so a
					            // 1080-wide screen gets a height of 1080*54/100 = 583 pixels; a
					            // ratio of 30 is raised to 40.
					            if (bizhi>54){
					            	bizhi = 54;
					            }else if (bizhi <40){
					            	bizhi = 40;
					            }
					            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
										CommonConfig.screenW, (int) (CommonConfig.screenW * bizhi/100));
					            

								con.setLayoutParams(lp2);
					            // Highlights the first dot to match the adapter's starting page.
					            setDian(0,zhishiq);
								}
								// The adapter is created once, from the image list of the first
								// reply that reaches this point.
								if (adapter == null) {
									adapter = new HomeAdapter(adsLists);
								}
								mHomeViewPager.setAdapter(adapter);
							
							}	
						} catch (JSONException e) {
							// A missing key stops the filling there; views already set keep their
							// values.
							e.printStackTrace();
						}
						
					};

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						// On failure the dialog closes, but the views are never bound.
						GoodsDetailActivity.this.utils.progressDismiss();

					}

				}, 0, "正努力为您提交。请稍后");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delect_goods_icon:
			// Decrements only while the result stays at or above zero, and the minus icon is
			// hidden when the count reaches zero.
			if (num - 1 >= 0) {
				num--;
				goods_number.setText(num+"");
				if (num==0){
					delect_goods_icon.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.add_goods_icon:
			// For example, 0 becomes 1, the minus icon reappears, and the text shows "1".
			num++;
			if (num>0){
				delect_goods_icon.setVisibility(View.VISIBLE);
				
			}
			goods_number.setText(num+"");
			break;
		default:
			break;
		}
	}
}
