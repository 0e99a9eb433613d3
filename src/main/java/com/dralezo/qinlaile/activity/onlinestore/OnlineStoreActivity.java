/*
 * Shows a list of nearby online stores and lets the user narrow it by category or search by name.
 * Startup waits for a single Baidu location fix: the listener stores lat/lon, stops the client,
 * then calls initView, so each store request carries a position. Category data builds two lists
 * kept in step by index: toptitleList, which feeds the tab strip, and cateList, which feeds the
 * sub-category popup. Tapping a tab or a popup row reloads the shared adapter through getStore.
 * Tapping a store row opens the store page.
 */
package com.dralezo.qinlaile.activity.onlinestore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.CateAdapter;
import com.dralezo.qinlaile.activity.adapter.OnLineStoreAdapter;
import com.dralezo.qinlaile.activity.bean.FrishCategory;
import com.dralezo.qinlaile.activity.bean.SecondCategory;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil.CallBack;
import com.dralezo.qinlaile.activity.util.CustomService;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线小店
 * 
 */
public class OnlineStoreActivity extends Activity implements OnClickListener {
	private Activity activity;
	private RadioGroup myRadioGroup;
	/**
	 * Passed to CustomService.checkqq from the service button; it is replaced only when the
	 * category response has kf_settings.qq_on equal to "1".
	 */
	String qq_num="null";
	private int typeId = 0;
	private int position = -1;

	private ConnectUtil util;
	ImageView kefu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinestore);
		activity = this;
		intent = new Intent();

		isFrom = getIntent().getStringExtra("isFrom");
		
		InitTopView.initTop("在线小店", this);
		initLocation("正在加载", 0);
	}

	/**
	 * The progress dialog opened here stays up until getStore's callback dismisses it, which
	 * happens only after a location fix has led to initView.
	 */
	public void initLocation(String msg, int showType) {
		util = new ConnectUtil();
		util.showProgressDialog(OnlineStoreActivity.this, msg, showType);
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(new MyLocationListener()); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setAddrType("all");
		// The scan span asks for repeated fixes, but MyLocationListener stops and clears the
		// client after the first one, so only one fix is used.
		option.setScanSpan(50000);
		mLocClient.requestLocation();
		mLocClient.setLocOption(option);
		mLocClient.start();

	}
    
	/**
	 * Call this before showInput, because search_text is first assigned here. It relies on
	 * alertDialog, which is created only once the location listener has run.
	 */
	private void showSearchBar() {
		alertDialog.show();
		LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.width = CommonConfig.screenW;
		lp.height = CommonConfig.screenH;
		lp.verticalMargin = 0;
		lp.horizontalMargin = 0f;
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.alert);

		// The content view and listeners are wired up only on the first call; later calls just
		// show and resize the same dialog.
		if (search_text == null) {
			alertDialog.getWindow().setContentView(R.layout.searchbar_alert);
			alertDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog

			// AlertDialog windows can carry these flags, which stop the EditText from getting the
			// soft keyboard; clearing them lets it take text input.
			alertDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			alertDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
			search_text = (EditText) alertDialog.findViewById(R.id.search_text);
			start_search = (TextView) alertDialog
					.findViewById(R.id.start_search);
			start_search.setOnClickListener(this);
			alertDialog.findViewById(R.id.alert_content)
					.setOnClickListener(this);
		}
	}

	private ImageView search;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Runs once, from the location listener, so lat and lon are already set when getStore sends
	 * them.
	 */
	private void initView() {
		
		kefu=(ImageView) findViewById(R.id.kefu);
		kefu.setOnClickListener(this);

		divView = findViewById(R.id.divline);
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(this);
		mList = (ListView) findViewById(R.id.onlinestore_list);
		// When opened from home with a category id, only that category's stores load, and the tab
		// strip is hidden because no categories are fetched.
		if ("home".equals(isFrom)) {
			
			getStore(getIntent().getStringExtra("id"));
			HorizontalScrollView hscroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
			hscroll.setVisibility(View.GONE);
			
			
			
		} else {

			getShopCategoryMap();
			getStore("0");
		}
	}

	/*
	 * 商家列表
	 */
	public void getStore(String id) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("type_id", String.valueOf(id));
		paramsMap.put("app_id", "1");
		paramsMap.put("longitude", lon);
		paramsMap.put("latitude", lat);
		new ConnectUtil().toConntectServer(HttpMethod.POST,
				"App/shopCategoryList.html?act=getPage", OnlineStoreActivity.this,
				paramsMap, new CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						util.progressDismiss();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 10000) {
								// The adapter is created once and reused with setData afterwards,
								// so itemOnClickListener is attached a single time.
								if (mLineStoreAdapter == null) {
									mLineStoreAdapter = new OnLineStoreAdapter(
											OnlineStoreActivity.this,
											json.getJSONArray("lists"));
									mLineStoreAdapter.onClickListener = itemOnClickListener;
									mList.setAdapter(mLineStoreAdapter);
								} else {
									mLineStoreAdapter.setData(json
											.getJSONArray("lists"));
								}
							}

							if (code == 10007) {//无数据
								if (mLineStoreAdapter == null) {
									mLineStoreAdapter = new OnLineStoreAdapter(
											activity,null);
									mLineStoreAdapter.onClickListener = itemOnClickListener;
									mList.setAdapter(mLineStoreAdapter);
								} else {
									mLineStoreAdapter.setData(null);
								}
								ToastUtil.mackToastSHORT(json.getString("message"),
										OnlineStoreActivity.this);
							}

							if (mLineStoreAdapter != null && code != 10007) {
								mLineStoreAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException error,
							String msg) {
						util.progressDismiss();
					}
				}, 1,"正在加载");
	}

	private OnLineStoreAdapter mLineStoreAdapter;
	private ListView mList;

	/**
	 * Each row's tag holds its store JSON. If a key is missing, a JSONException is printed and the
	 * store page does not open.
	 */
	private OnClickListener itemOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			intent.setClass(OnlineStoreActivity.this, StoreContentActivity.class);
			JSONObject data = (JSONObject) v.getTag();
			try {
				intent.putExtra("title", data.getString("company_name"));
				intent.putExtra("id", data.getInt("id"));
				// percent is turned into a 0–5 score by integer division; for example, 87 / 20
				// gives 4.
				intent.putExtra("score", data.getInt("percent") / 20);
				intent.putExtra("evaluate", data.getString("score"));
				intent.putExtra("lowest_price",data.getString("lowest_price"));
				String fee = data.getString("delivery_fee");
				intent.putExtra("delivery_fee", fee);
       
				String is_set = data.getString("is_set_free_shipping");
				String freeShippingMoney = data.getString("free_shipping_money");
				
				// The shipping values are saved to shared preferences as well as passed as extras,
				// so screens reached later can read them without this intent.
				SHPUtils.saveParame(OnlineStoreActivity.this, "free_shipping_money", freeShippingMoney);
				SHPUtils.saveParame(OnlineStoreActivity.this, "is_set_free_shipping", is_set);
				////送餐费
				SHPUtils.saveParame(OnlineStoreActivity.this, "delivery_fee", fee);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the first fix only, because it stops the client and clears mLocClient.
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			lat = location.getLatitude() + "";
			lon = location.getLongitude() + "";
			String city = "";
			if ("".equals(city)) {
				city = location.getCity();
				if (city != null) {
					SHPUtils.saveParame(OnlineStoreActivity.this, "city", city);
				}
			}
			// A failed fix gives 0.0, which concatenates to "0.0"; in that case the default
			// coordinates in CommonConfig are used.
			if ("0.0".equals(lat) || "0.0".equals(lon)) {
				lat = CommonConfig.lat;
				lon = CommonConfig.lon;
			}
			mLocClient.stop();// 初始位置后停止gps
			mLocClient = null;
			initView();
			
			// The search dialog is created only here, so showSearchBar works only after a location
			// fix has come in.
			alertDialog = new AlertDialog.Builder(OnlineStoreActivity.this)
					.create();
		}
	}

	

	private TextView topTitle;

	private View divView;

	private PopupWindow mPopupWindow;

	private ListView cateListView;

	private CateAdapter adapter;

	private View popView;
	public List<FrishCategory> cateList;

	/**
	 * Index of the last tapped tab. It starts at 0, the "全部" tab. It is used both to toggle the
	 * popup and to map popup rows back to cateList.
	 */
	protected int posi;

	@SuppressLint("InflateParams")
	private void initPopupwindow(final int index) {
		if (popView == null) {
			popView = LayoutInflater.from(activity).inflate(R.layout.cate_list,
					null, false);
			cateListView = (ListView) popView.findViewById(R.id.cate_list);
			popView.findViewById(R.id.cate_bg).setOnClickListener(this);
			adapter = new CateAdapter(activity);
			cateListView.setAdapter(adapter);
			adapter.onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					TextView rb = (TextView) layout.getChildAt(posi);
					// The row tag is read as an index into the tapped category's second list.
					// Index 0 is the "全部" entry whose id is the parent's id, so either branch
					// loads the parent category in that case.
					int j = Integer.valueOf(v.getTag().toString());

					if (j != 0) {
						// posi is set by the tab listener after this popup opens, so it is the
						// tab that showed these rows by the time a row is tapped.
						SecondCategory secondCate = cateList.get(posi).second.get(j);
						getStore(secondCate.id);
					} else {
						getStore(cateList.get(posi).id);
					}

				}
			};

			mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// With the window not focusable and not outside-touchable, taps reach the cate_bg
			// view, whose click dismisses the popup.
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.AnimBottom3);

			List<SecondCategory> list = this.cateList.get(index).second;
			adapter.setData(list);
		} else {
			List<SecondCategory> list = this.cateList.get(index).second;
			adapter.setData(list);
		}
		// If the popup is already open, for example when switching from one category tab to
		// another, only its rows are swapped and it is not shown again.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(divView);
		}
	}

	private Intent intent;

	private TextView start_search;
	private EditText search_text;
	private AlertDialog alertDialog;
	private String isFrom;

	private LocationClient mLocClient;
	/**
	 * Coordinates are kept as strings because they are put straight into the request parameter
	 * map.
	 */
	public String lat;
	public String lon;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		case R.id.kefu:
			CustomService.checkqq(activity, qq_num);
			break;
		case R.id.cate_bg:
			mPopupWindow.dismiss();
			break;
		case R.id.left_back_btn:
			finish();
			break;
		case R.id.search:
			showSearchBar();
			showInput();
			break;
		case R.id.alert_content:
			alertDialog.dismiss();
			break;
		case R.id.start_search:
			// Whitespace-only input counts as empty and shows the prompt toast instead of
			// searching.
			String keyStr = search_text.getText().toString().trim();
			if (!"".equals(keyStr)) {
				// A new Intent replaces the shared field, so the search launch carries none of the
				// store extras set by itemOnClickListener.
				intent = new Intent();
				intent.setClass(this, OnlineStoreSearchActivity.class);
				intent.putExtra("searchText", keyStr);
				this.startActivity(intent);
				search_text.setText("");
				alertDialog.dismiss();
			} else {
				Toast.makeText(OnlineStoreActivity.this, "请输入店铺名称",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	public void showInput() {
		search_text.setFocusable(true);
		search_text.setFocusableInTouchMode(true);
		search_text.requestFocus();
		// The keyboard request runs 500 ms later on a Timer thread, after showSearchBar has shown
		// the dialog and requested focus.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) search_text
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(search_text, 0);
			}
		}, 500);
	}

	// 设置小分类
	private void getShopCategoryMap() {// 获取上方的topcategory
		new ConnectUtil().toConntectServer(HttpMethod.POST,
				"App/shopCategoryList.html", activity, null, new CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");								
							if (10000 == code) {
								
								// The "全部" tab uses id 0, the same id that getStore("0") and the
								// first tab's click send.
								Map<String,Object> mapall = new HashMap<String, Object>();
								mapall.put("id", 0);
								mapall.put("title", "全部");
								toptitleList.add(mapall);
							
								
								//kf_settings
								JSONObject kefu_obj=json.getJSONObject("kf_settings");
	
								if (kefu_obj.getString("qq_on").equals("1")) {
									qq_num=kefu_obj.getString("qq_num");
									kefu.setVisibility(View.VISIBLE);
								}else {
									kefu.setVisibility(View.GONE);
								}
								
								JSONArray array = json.getJSONArray("typeList");
								
								cateList = new ArrayList<FrishCategory>();
								FrishCategory alltype = new FrishCategory();
								alltype.id = "0";
								alltype.name = "全部";
								cateList.add(alltype);
								
								for (int i = 0; i < array.length(); i++) {
									FrishCategory fristCate = new FrishCategory();
									JSONObject jsonObj = array.getJSONObject(i);
									fristCate.id = jsonObj.getString("id");
									fristCate.name = jsonObj.getString("name");						
									
									Map<String,Object> map = new HashMap<String, Object>();
									map.put("id", fristCate.id);
									map.put("title", fristCate.name);
									toptitleList.add(map);
									
									// Each first-level category gets its own "全部" row at index 0,
									// carrying the parent's id, before the server's
									// sub-categories; a parent with two children therefore has
									// three rows.
									JSONArray secondArr = jsonObj.getJSONArray("second");
									SecondCategory second = new SecondCategory();
									second.id = fristCate.id;
									second.name = "全部";
									second.secondName = fristCate.name;
									fristCate.second = new ArrayList<SecondCategory>();
									fristCate.second.add(second);
									for (int j = 0; j < secondArr.length(); j++) {
										JSONObject secondObj = secondArr.getJSONObject(j);
										SecondCategory secondCate = new SecondCategory();
										secondCate.id = secondObj.getString("id");
										secondCate.name = secondObj.getString("name");
										secondCate.secondName = secondObj.getString("name");
										fristCate.second.add(secondCate);
									}
									cateList.add(fristCate);
								}
								
								
								initTopTitle1();
								
								return;
							}

							ToastUtil.mackToastSHORT(
									json.getString("message"), activity);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException error,
							String msg) {
					}
				}, 0,null);
	}
	private LinearLayout titleLayout;

	private List<Map<String,Object>> toptitleList = new ArrayList<Map<String,Object>>();
	private LinearLayout layout;

	private ImageView mImageView;

	private int mCurrentCheckedRadioLeft;

	public List<TextView> titleList;

	/**
	 * Each tab's view id and tag both equal its list index. butListener uses the tag to find the
	 * tab, to compare with posi, and to index cateList.
	 */
	private void initTopTitle1() {
		titleLayout = (LinearLayout) this.findViewById(R.id.title_lay);
		layout = (LinearLayout) this.findViewById(R.id.lay);
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		for (int i = 0; i < toptitleList.size(); i++) {
			Map<String,Object> map = toptitleList.get(i);
			TextView radio = new TextView(this);
			radio.setBackgroundColor(Color.WHITE);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					CommonConfig.screenW / 5, LayoutParams.MATCH_PARENT, Gravity.CENTER);
			radio.setLayoutParams(layoutParams);
			radio.setGravity(Gravity.CENTER);

			radio.setId(i);
			radio.setText(map.get("title") + "");

			radio.setTextColor(Color.BLACK);
			radio.setTag(i + "");
			radio.setOnClickListener(butListener);
			if (i == 0) {
				// The underline indicator starts under the first tab, one tab wide and 4 px tall.
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(
						CommonConfig.screenW / 5, 4));
				radio.setTextColor(Color.BLUE);
			}
			layout.addView(radio);
		}
	}

	private OnClickListener butListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int radioButtonId = Integer.valueOf(v.getTag().toString());
			TextView rb = (TextView) findViewById(radioButtonId);

			for (int i = 0; i < toptitleList.size(); i++) {
				TextView radio = (TextView) layout.getChildAt(i);
				if (radioButtonId == i) {
					radio.setTextColor(Color.BLUE);
				} else {
					radio.setTextColor(Color.BLACK);
				}
			}

			// The "全部" tab has no popup; it closes any open one and loads every store.
			if (radioButtonId == 0) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				getStore("0");
			} else {
					// Tapping the same category tab while its popup is open closes it. On the
					// first category tap posi is 0, so the comparison fails before mPopupWindow,
					// which is still null, is touched.
					if (posi == radioButtonId && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						initPopupwindow(radioButtonId);
					}
			}
			posi = radioButtonId;
			AnimationSet animationSet = new AnimationSet(true);
			// The underline slides from the previous tab's left edge to this tab's left edge over
			// 300 ms. Fill-after keeps it in place, and mCurrentCheckedRadioLeft stores the new
			// start.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(true);
			animationSet.setFillAfter(true);
			animationSet.setDuration(300);
			mImageView.startAnimation(animationSet);

			mCurrentCheckedRadioLeft = rb.getLeft();
			// The strip scrolls so the selected tab sits rdo2 to the right of the strip's left
			// edge rather than flush against it.
			mHorizontalScrollView.smoothScrollTo(mCurrentCheckedRadioLeft
					- (int) getResources().getDimension(R.dimen.rdo2), 0);

			mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb
					.getRight() - rb.getLeft(), 4));
		}
	};

}
