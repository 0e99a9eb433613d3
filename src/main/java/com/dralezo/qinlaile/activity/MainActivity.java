/*
 * Hosts the main screen: a CustomViewPager holding HomeFragment, ProperDetailFragment,
 * HomeServerFragment, ShopFragment and AssociatorFragment, with a bottom bar of five icon and
 * label pairs. Clicks on the bar select pages, and page changes repaint the bar. Three tabs load
 * their data once, and two tabs require a saved "mid" value, opening LoginActivity when it is
 * missing. On creation the activity asks the server for the area that matches the stored
 * coordinates and may offer to switch the saved city. A receiver registered in initEvent and
 * removed in onDestroy handles connectivity changes, village changes, logout and push messages.
 */
package com.dralezo.qinlaile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.LoginAndRegistAdapter;
import com.dralezo.qinlaile.activity.associator.AssociatorFragment;
import com.dralezo.qinlaile.activity.associator.ResidentDetailActivity;
import com.dralezo.qinlaile.activity.bean.ManualLocationModel;
import com.dralezo.qinlaile.activity.bean.ProvinceModel;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.home.HomeFragment;
import com.dralezo.qinlaile.activity.homeserve.HomeServerFragment;
import com.dralezo.qinlaile.activity.onlinestore.ShopFragment;
import com.dralezo.qinlaile.activity.propertyreqair.ProperDetailFragment;
import com.dralezo.qinlaile.activity.util.ConnectStatuUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.CustomService;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Created once in initView, guarded by a null check, and handed the fragment list.
	 */
	private LoginAndRegistAdapter mainAdapter;
	/**
	 * Holds the fragments in page order; the indices 0 to 4 are the same ones used by onClick,
	 * settextColor and the receiver.
	 */
	private List<Fragment> list;
	/**
	 * True for 2000 ms after the first back press; read by exitByDoubleClick.
	 */
	private boolean isExit;
	private CustomViewPager mHomeViewPager;
	/**
	 * Indexed like the pages, in step with mTitleViews; settextColor walks both arrays together
	 * for indices 0 to 4.
	 */
	private ImageView[] mBorderimageViews;
	private TextView TitleText;
	private TextView[] mTitleViews;

	private HomeServerFragment homeServerFragment;
	private HomeFragment homeFragment;
	private ProperDetailFragment properFragmet;
	private ShopFragment shopFragment;
	private AssociatorFragment assFragment;
	/**
	 * Created lazily in initEvent and unregistered in onDestroy.
	 */
	private BroadcastReceiver mHomeReceiver;
	// set once the tab's data has been requested for the first time
private	 boolean propertyLoaded,serverLoaded;
	/**
	 * Same once-only pattern as the two flags above; it guards shopFragment.shopStart.
	 */
	private boolean shopStarted;
	private int hotCityIdList[] = { R.id.hot_city1, R.id.hot_city2,
			R.id.hot_city3 };
	protected ArrayList<ProvinceModel> provinceList;
	  
	private ArrayList<ManualLocationModel> manual_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size goes into the shared static CommonConfig fields and replaces the values
		// MyApplication set from WindowManager.
		CommonConfig.screenW = dm.widthPixels;
		CommonConfig.screenH = dm.heightPixels;
		// initView must run before initEvent and getAutoLocationInfo, because the receiver and the
		// location callback use assFragment, mHomeViewPager and homeFragment, which initView
		// creates.
		initView();
		initEvent();
		getAutoLocationInfo();

	}

	private void initEvent() {
		findViewById(R.id.homeserver).setOnClickListener(this);
		findViewById(R.id.home).setOnClickListener(this);
		findViewById(R.id.property).setOnClickListener(this);
		findViewById(R.id.shop).setOnClickListener(this);
		findViewById(R.id.huiyuan).setOnClickListener(this);
		if (mHomeReceiver == null) {
			mHomeReceiver = new MyHomeReceiver();

		}
		IntentFilter filter = new IntentFilter("villageischange");

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("villageischange");
		filter.addAction("push_message");
		filter.addAction("loginout");
		// Registered in onCreate and unregistered in onDestroy, so the receiver stays active for
		// the whole life of the activity, not only while it is resumed.
		registerReceiver(mHomeReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mHomeViewPager = (CustomViewPager) findViewById(R.id.main_viewpager);
		ImageView imageView1 = (ImageView) findViewById(R.id.image1);
		ImageView imageView2 = (ImageView) findViewById(R.id.image2);
		ImageView imageView3 = (ImageView) findViewById(R.id.image3);
		ImageView imageView4 = (ImageView) findViewById(R.id.image4);
		ImageView imageView5 = (ImageView) findViewById(R.id.image5);
		mBorderimageViews = new ImageView[] { imageView1, imageView2,
				imageView3, imageView4, imageView5 };
		TextView titileView1 = (TextView) findViewById(R.id.text1);
		TextView titileView2 = (TextView) findViewById(R.id.text2);
		TextView titileView3 = (TextView) findViewById(R.id.text3);
		TextView titileView4 = (TextView) findViewById(R.id.text4);
		TextView titileView5 = (TextView) findViewById(R.id.text5);
		mTitleViews = new TextView[] { titileView1, titileView2, titileView3,
				titileView4, titileView5 };

		// A limit of 4 with five pages keeps every page's fragment attached after creation, so
		// swiping between tabs does not tear down their views.
		mHomeViewPager.setOffscreenPageLimit(4);
		homeFragment = new HomeFragment();
		properFragmet = new ProperDetailFragment();
		homeServerFragment = new HomeServerFragment();
		shopFragment= new ShopFragment();
		assFragment = new AssociatorFragment();
		list = new ArrayList<Fragment>();
		// Insertion order sets the page indices: 0 HomeFragment, 1 ProperDetailFragment, 2
		// HomeServerFragment, 3 ShopFragment, 4 AssociatorFragment.
		list.add(homeFragment);
		list.add(properFragmet);
		list.add(homeServerFragment);
		list.add(shopFragment);
		list.add(assFragment);
		if (mainAdapter == null)
			mainAdapter = new LoginAndRegistAdapter(getSupportFragmentManager(), list);
		mHomeViewPager.setAdapter(mainAdapter);
		// The listener is attached after this call, so the start page fires no onPageSelected, and
		// no tab loads its data until the first page change.
		mHomeViewPager.setCurrentItem(0);
		mHomeViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						settextColor(position);
					}
				});
	}

	/**
	 * Repaints the bottom bar: the tab at position gets its "2" drawable and green text, and every
	 * other tab gets its plain drawable and gray_text. A position outside 0 to 4 leaves all five
	 * gray.
	 */
	private void settextColor(int position) {
		for (int i = 0; i < 5; i++) {
			ImageView img = mBorderimageViews[i];
			TextView text = mTitleViews[i];
			switch (i) {
			case 0:
				if (position == i) {
					img.setImageResource(R.drawable.home2);
					text.setTextColor(getResources().getColor(R.color.green));

				} else {
					img.setImageResource(R.drawable.home);
					text.setTextColor(getResources().getColor(R.color.gray_text));

				}

				break;
			case 1:
				if (position == i) {
					img.setImageResource(R.drawable.baoxiu2);
					text.setTextColor(getResources().getColor(R.color.green));

				} else {
					img.setImageResource(R.drawable.baoxiu);
					text.setTextColor(getResources().getColor(R.color.gray_text));

				}
				// These once-only loads sit outside the position check, so each runs on its own
				// loop pass whatever page was selected. The first page change of any kind
				// therefore calls toGetData, GetData and shopStart once. For example, selecting
				// page 4 still triggers all three.
				if (!propertyLoaded) {
					properFragmet.toGetData();
					propertyLoaded = true;
				}
				break;
			case 2:
				if (position == i) {
					img.setImageResource(R.drawable.fuwu2);
					text.setTextColor(getResources().getColor(R.color.green));

				} else {
					img.setImageResource(R.drawable.fuwu);
					text.setTextColor(getResources().getColor(R.color.gray_text));

				}
				if (!serverLoaded) {
					homeServerFragment.GetData();
					serverLoaded = true;
				}
				break;
			case 3:
				if (position == i) {
					img.setImageResource(R.drawable.xiaodian2);
					text.setTextColor(getResources().getColor(R.color.green));

				} else {
					img.setImageResource(R.drawable.xiaodian);
					text.setTextColor(getResources().getColor(R.color.gray_text));

				}
				if(!shopStarted){
					shopFragment.shopStart();
					shopStarted = true;
				}
				
				break;
			case 4:
				if (position == i) {
					img.setImageResource(R.drawable.person2);
					text.setTextColor(getResources().getColor(R.color.green));

				} else {
					img.setImageResource(R.drawable.person);
					text.setTextColor(getResources().getColor(R.color.gray_text));

				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is acted on; every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitByDoubleClick();
		}
		return false;
	}

	/**
	 * Two back presses within 2000 ms exit the app. The first press sets isExit, shows a "press
	 * again to exit" toast and schedules a Timer task that clears the flag. A second press while
	 * the flag is still set finishes this activity and calls MyApplication.exit, which ends the
	 * process.
	 */
	private void exitByDoubleClick() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(MainActivity.this, "再按一次退出",
					Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not on the UI thread.
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			MyApplication.getInstance().exit();
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.home:
			mHomeViewPager.setCurrentItem(0);
			break;
		case R.id.property:
		{
			// A null "mid" preference counts as logged out and opens LoginActivity instead of the
			// tab.
			if (SHPUtils.getParame(getApplicationContext(),"mid")==null) {
				Intent loginIntent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				String provinceId = SHPUtils.getParame(this, "curent_province");
				// The province must be non-null, non-empty and not the literal text "null".
				// Otherwise a dialog offers to open BindingLocationActivity with type 1, and its
				// cancel button does nothing.
				if (provinceId!=null&&!"".equals(provinceId)&&!"null".equals(provinceId)) {
					mHomeViewPager.setCurrentItem(1);
				}else {
					MyDialog.getDialogAndshow(MainActivity.this,
							new MyDialog.DialogCallBack() {
								
								@Override
								public void dialogSure() {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											BindingLocationActivity.class);
									intent.putExtra("type",1);
									startActivity(intent);
								}
								
								@Override
								public void dialogCancle() {
									
								}
							},
							"您还未填写地址信息，为了更好的享受服务，"
									+ "请绑定您的地址信息。", "立即绑定", "稍后绑定", "");
				}
				
			}}

			break;
		case R.id.homeserver:
			mHomeViewPager.setCurrentItem(2);
			break;
		case R.id.shop:
			mHomeViewPager.setCurrentItem(3);
			break;
		case R.id.huiyuan:
			// Same login gate as the property tab. setData refreshes the member fragment before
			// page 4 is shown.
			if (SHPUtils.getParame(getApplicationContext(),"mid")==null) {
				Intent loginIntent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				assFragment.setData();
				mHomeViewPager.setCurrentItem(4);
			}
			break;
			
		case R.id.kefu:
			CustomService.checkqq(this, "123456789");

			break;
		default:
			break;
		}
	}
	/**
	 * Posts the stored "lon" and "lat" preferences to the area lookup and acts only on a response
	 * with code 10000. Other codes, JSON errors and HTTP failures leave everything unchanged.
	 */
	public void getAutoLocationInfo(){
		HashMap<String,String> paramsMap=new HashMap<String, String>();
		paramsMap.put("lng", SHPUtils.getParame(getApplicationContext(), "lon"));
		paramsMap.put("lat",SHPUtils.getParame(getApplicationContext(), "lat"));
		 
			ConnectUtil connectu = new ConnectUtil();
			connectu.toConntectServer(HttpRequest.HttpMethod.POST,
					"App/getAreaInfo.html?act=getAreaInfoByCoords",this,
					paramsMap, new ConnectUtil.CallBack(){

						@Override
						public void onSuccessCallBack(String result) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getInt("code")==10000) {
									JSONObject info= json.optJSONObject("addr_info");
									final JSONObject cityJSON = info.optJSONObject("city");
									final String id = cityJSON.optString("id");
									final String name = cityJSON.optString("name");
									JSONObject provinceJSON = info.optJSONObject("province");
									final String provinceId = provinceJSON.optString("id");
									final Context context = getApplicationContext();
									// An empty areacode or areaname is first seeded from the
									// server's city, so the comparison below differs only when
									// another city was already stored. Example: nothing stored and
									// server city "B" gives areacode "B", then B equals B and no
									// dialog appears. Stored "A" with server city "B" shows a
									// dialog offering to switch to B.
									String areacode = SHPUtils.getParame(context, "areacode");
									if (areacode==null||"".equals(areacode)) {
										SHPUtils.saveParame(context, "areacode", cityJSON.optString("id"));
									}
									String areaName = SHPUtils.getParame(context, "areaname");
									if (areaName==null||"".equals(areaName)) {
										SHPUtils.saveParame(context, "areaname", cityJSON.optString("name"));
										// homeFragment.setcityName is called only after areaname
										// changes, here and in dialogSure.
										homeFragment.setcityName();
									}
									
									if (id!=null&&!id.equals(SHPUtils.getParame(context, "areacode"))) {
										MyDialog.getDialogAndshow(MainActivity.this,
												new MyDialog.DialogCallBack() {
													
													@Override
													public void dialogSure() {
														// Confirming saves the new id and name, refreshes
														// the home city label and reports the province and
														// city through SaveAddress. Cancelling keeps the
														// stored city.
														SHPUtils.saveParame(context, "areacode",id);
														SHPUtils.saveParame(context, "areaname", name);
														homeFragment.setcityName();
														SaveAddress(provinceId, id);
													}
													
													@Override
													public void dialogCancle() {
														
													}
												},
												 "是否将位置切换到"+name, "确定", "取消", "");
									}
								}
								
									
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailureCallBack(HttpException e, String result) {
							
						}
						
					
						
					}, 0, "");
		 
	}
	/**
	 * Posts province_id and city_id to the manual-location endpoint. The success body is ignored,
	 * and only the failure path calls progressDismiss on this ConnectUtil instance.
	 */
	public void SaveAddress(String province_id,String city_id){
		HashMap<String,String> paramsMap=new HashMap<String, String>();
		paramsMap.put("province_id", province_id);
		paramsMap.put("city_id",city_id);
		// Declared final because the anonymous callback below refers to connectU.
		final ConnectUtil connectU = new ConnectUtil();
		connectU.toConntectServer(HttpRequest.HttpMethod.POST,
				"App/manualLocation.html?act=location",this,
				paramsMap, new ConnectUtil.CallBack(){

					@Override
					public void onSuccessCallBack(String result) {
						
						
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						connectU.progressDismiss();
						
					}

				}, 0, "正为您获取相关信息");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initEvent, which runs once per onCreate.
		unregisterReceiver(mHomeReceiver);
		super.onDestroy();
	}

	/**
	 * Dispatches on the intent action. A connectivity change shows a long "please connect to the
	 * network" toast when ConnectStatuUtil.toJudgeConntion() returns true. "villageischange"
	 * refreshes the member fragment. "loginout" refreshes it and returns to page 0. "push_message"
	 * parses its "message" extra.
	 */
	private class MyHomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (ConnectStatuUtil.toJudgeConntion()) {
					ToastUtil.mackToastLONG("请连接网络", MainActivity.this);
				}
			} else if ("villageischange".equals(action)) {
				assFragment.setData();
			}else if ("loginout".equals(action)) {
				assFragment.setData();
				mHomeViewPager.setCurrentItem(0);
			}else if ("push_message".equals(action)) {
				Log.i("bm", "MyHomeReceiver");
				// message is "type,vid"
				String message = intent.getStringExtra("message");
				if (message == null) {
					return;
				}
				// Example: "2,57" gives type 2 and vid "57". A first part that is not an integer,
				// such as "" or "x", returns below without any action.
				String[] messages = message.split(",");
				int type;
				try {
					type = Integer.valueOf(messages[0]);
				} catch (NumberFormatException e) {
					return;
				}
				switch (type) {
				// Type 1 is accepted but does nothing.
				case 1:
					
					break;

				case 2:
					// A message such as "2" or "2," has no usable vid and is skipped.
					if (messages.length < 2 || "".equals(messages[1])) {
						break;
					}
					Intent pushIntent = new Intent(MainActivity.this,
							ResidentDetailActivity.class);
					// ResidentDetailActivity receives the pushed vid together with a fixed type of
					// 1.
					pushIntent.putExtra("vid", messages[1]);
					pushIntent.putExtra("type", 1);
					pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(pushIntent);
					break;
				default:
					break;
				}
			}
		}
	}

	
	
	

}
