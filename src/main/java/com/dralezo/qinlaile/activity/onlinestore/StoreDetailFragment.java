/*
 * Shows a shop's detail page inside the hosting activity. The rating stars and score come from the
 * activity's intent. getDetail then posts the shop id to the server and fills an image pager, its
 * page dots, and the name, brief, address, hours and phone fields from the reply. The parsed reply
 * is kept in data, which onClick later reads to open the dialer or a route screen, so both icons
 * do nothing until a successful reply arrives. setLayP sizes the pager's container to the first
 * image's aspect ratio.
 */
package com.dralezo.qinlaile.activity.onlinestore;

import android.app.Activity;
import android.content.Context;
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

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.adapter.HomeAdapter;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.RoutePlanActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailFragment extends Fragment implements View.OnClickListener {
	private View view;
	private ImageView start5;
	private ImageView start4;
	private ImageView start3;
	private ImageView start2;
	private ImageView start1;
	private ImageView propertyde_telephone_icon;
	private ImageView propertyde_loaction_icon;
	private TextView evaluate;
	private TextView business;
	private TextView brief;
	private TextView tel;
	private TextView address;
	private TextView shangjia_name;
	private LayoutInflater mInflater;
	/**
	 * Rebuilt on each reply, one ImageView per entry in the images array, in array order, and
	 * handed to HomeAdapter.
	 */
	private ArrayList<View> viewList;
	private ViewPager property_viewpager;
	private LinearLayout point_layout;
	private HomeAdapter adapter;
	
	private Activity activity;
	private Context context;
	/**
	 * Set only when the reply code is 10000; it stays null before that, which onClick checks.
	 */
	private JSONObject data;
	/**
	 * Image height as a whole percentage of its width, written by setLayP.
	 */
	private float bizhi;
	private RelativeLayout relative;
	private String qq_num = "null";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is captured here because onCreateView and the network callback read its
		// intent and use it as a Context.
		activity = getActivity();
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	        @Nullable Bundle savedInstanceState) {
		// Uses the inflater built from the application context in onCreate rather than the
		// parameter; attachToRoot is false because the fragment manager adds the returned view
		// itself.
		view = mInflater.inflate(R.layout.storedetail, container, false);
		relative = (RelativeLayout) view.findViewById(R.id.relative);
		start5 = (ImageView) view.findViewById(R.id.start5);
		start4 = (ImageView) view.findViewById(R.id.start4);
		start3 = (ImageView) view.findViewById(R.id.start3);
		start2 = (ImageView) view.findViewById(R.id.start2);
		start1 = (ImageView) view.findViewById(R.id.start1);
		evaluate = (TextView) view.findViewById(R.id.evaluate);
		// A missing "evaluate" extra comes back as null and is shown as "null分" by string
		// concatenation.
		evaluate.setText(activity.getIntent().getStringExtra("evaluate") + "分");
		// 获得传过来的评分
		int score = activity.getIntent().getIntExtra("score", 0);

		// Lights the first score stars; 0 lights one star just as 1 does, and a score outside 0 to
		// 5 matches no case, so the stars keep their layout state.
		switch (score) {
		case 0:
			start1.setSelected(true);
			start2.setSelected(false);
			start3.setSelected(false);
			start4.setSelected(false);
			start5.setSelected(false);
			break;
		case 1:
			start1.setSelected(true);
			start2.setSelected(false);
			start3.setSelected(false);
			start4.setSelected(false);
			start5.setSelected(false);
			break;
		case 2:
			start1.setSelected(true);
			start2.setSelected(true);
			start3.setSelected(false);
			start4.setSelected(false);
			start5.setSelected(false);
			break;
		case 3:
			start1.setSelected(true);
			start2.setSelected(true);
			start3.setSelected(true);
			start4.setSelected(false);
			start5.setSelected(false);
			break;
		case 4:
			start1.setSelected(true);
			start2.setSelected(true);
			start3.setSelected(true);
			start4.setSelected(true);
			start5.setSelected(false);
			break;
		case 5:
			start1.setSelected(true);
			start2.setSelected(true);
			start3.setSelected(true);
			start4.setSelected(true);
			start5.setSelected(true);
			break;
		}
		shangjia_name = (TextView) view.findViewById(R.id.shangjia_name);
		business = (TextView) view.findViewById(R.id.business);
		brief = (TextView) view.findViewById(R.id.brief);
		propertyde_telephone_icon = (ImageView) view.findViewById(R.id.propertyde_telephone_icon);
		propertyde_telephone_icon.setOnClickListener(this);
		address = (TextView) view.findViewById(R.id.address);
		tel = (TextView) view.findViewById(R.id.tel);
		point_layout = (LinearLayout) view.findViewById(R.id.point_layout);
		property_viewpager = (ViewPager) view.findViewById(R.id.property_viewpager);
		propertyde_loaction_icon = (ImageView) view.findViewById(R.id.propertyde_loaction_icon);
		propertyde_loaction_icon.setOnClickListener(this);
		// Keeps one dot highlighted: tb1 for the child at the selected position, tb2 for every
		// other child; this relies on getDetail adding dots in page order.
		property_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < point_layout.getChildCount(); i++) {
					ImageView point = (ImageView) point_layout.getChildAt(i);

					if (i != position) {
						point.setImageResource(R.drawable.tb2);
					} else {
						point.setImageResource(R.drawable.tb1);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The request starts only after every view is looked up, because the callback writes into
		// those views.
		getDetail();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void getDetail() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Posts to the shop-details path with the shop id in the query string (0 if the intent has
		// no "id") and an empty body map.
		new ConnectUtil().toConntectServer(
				HttpRequest.HttpMethod.POST, 
				"App/shopDetails.html?shop_id=" +activity.getIntent().getIntExtra("id", 0),
				activity, 
				paramsMap, 
				new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							viewList = new ArrayList<View>();
							// Only code 10000 counts as success; any other code leaves the views
							// as laid out.
							if (json.getInt("code") == 10000) {
								data = json.getJSONObject("data");
								JSONArray images = data.getJSONArray("images");
								for (int i = 0; i < images.length(); i++) {
									JSONObject image = images.getJSONObject(i);
									// Dots are created only when there are at least two images;
									// with a single image, setLayP is still called so the
									// container gets its height.
									if (images.length() > 1) {
										ImageView point = new ImageView(activity);
										if (i == 0) {
											// Only the first image sets the container size; later
											// images are fitted into that ratio by CENTER_CROP.
											setLayP(image);
											point.setImageResource(R.drawable.tb1);
										} else {
											point.setImageResource(R.drawable.tb2);
										}
										point_layout.addView(point);
									} else {
										setLayP(image);
									}
									ImageView imageView = new ImageView(activity);
									imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									viewList.add(imageView);
									MyApplication.getInstance().mImageLoader.display(imageView,
											"http://www.shop.example/" + image.getString("src"), false);
								}
								// The adapter is created on the first successful reply only; later
								// replies reuse that instance.
								if(adapter==null){
								adapter = new HomeAdapter(viewList);
								}
								property_viewpager.setAdapter(adapter);
								shangjia_name.setText(data.getString("shop_name"));
								brief.setText("商家简介: " + data.getString("brief"));
								address.setText("地        址: " + data.getString("address"));
								String timeS = data.getString("business_start");
								String timeE = data.getString("business_end");
								// getString returns the text "null" for a JSON null, so that
								// string marks a missing value; if either end of the hours is
								// missing, the hours stay blank.
								if ("null".equals(timeS) || "null".equals(timeE)) {
									business.setText("营业时间: ");
								} else {
									business.setText("营业时间: " + timeS + "-" + timeE);
								}
								String telStr = data.getString("tel");
								// The same "null" text check applies to the phone number, which
								// leaves only the label.
								if (!"null".equals(telStr)) {
									tel.setText("联系电话: " + telStr);

								} else {
									tel.setText("联系电话: ");

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {

					}
				}, 1, "正在加载");

	}

	private void setLayP(JSONObject image) {
		try {
			// Integer arithmetic: h=300 and w=600 give 300*100/600 = 50, and with screenW 1080 the
			// height becomes 1080*50/100 = 540; any fraction of a percent is dropped before the
			// value is stored in the float.
			bizhi = image.getInt("h") * 100 / image.getInt("w");
			// 设置图片的相对于屏幕的宽高比
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonConfig.screenW,
					(int) (CommonConfig.screenW * bizhi / 100));
			relative.setLayoutParams(lp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.propertyde_telephone_icon:// 拨打电话
			// A tap before getDetail succeeds does nothing, because data is still null.
			if (data != null) {
				try {
					// ACTION_DIAL opens the dialer with the raw tel value filled in; the user
					// still has to place the call.
					Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.getString("tel")));
					dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.propertyde_loaction_icon:// 地址

			if (data != null) {
				try {
					Intent routeIntent = new Intent(activity, RoutePlanActivity.class);
					// The address string is passed to RoutePlanActivity as the "endlocation"
					// extra.
					String address = data.getString("address");
					if (address != null) {
						routeIntent.putExtra("endlocation", address);
						startActivity(routeIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		}
	}


}
