/*
 * Drives the home screen from server replies. Once the host activity exists, it posts one request
 * that fills a news teaser and another that fills the ad carousel, notice badge, service grid,
 * shop grid and location label, and then chains an update check. Tapping the location bar opens a
 * popup that loads the current location, hot cities and provinces. A province, city and district
 * are then chosen through one shared ChoiceCityDialog, whose step is held in type. Confirming, or
 * tapping a hot city, posts the pick, stores it through SHPUtils and relabels the top bar.
 */
package com.dralezo.qinlaile.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.adapter.HomeAdapter;
import com.dralezo.qinlaile.activity.adapter.HomeHotCityAdapter;
import com.dralezo.qinlaile.activity.adapter.HomeShopAdapter;
import com.dralezo.qinlaile.activity.associator.ResidentialBulletinActivity;
import com.dralezo.qinlaile.activity.bean.Country;
import com.dralezo.qinlaile.activity.bean.HomeHotCityModel;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.homeserve.ChoiceServerPersonalActivity;
import com.dralezo.qinlaile.activity.homeserve.HomeMarkServeActivity;
import com.dralezo.qinlaile.activity.news.NewsActivity;
import com.dralezo.qinlaile.activity.onlinestore.OnlineStoreActivity;
import com.dralezo.qinlaile.activity.util.ChoiceCityDialog;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;
import com.dralezo.qinlaile.activity.view.AutoScrollViewPager;
import com.dralezo.qinlaile.activity.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private Map<String, String> paramsMap;
	/**
	 * Cached in onCreate; used as the context for every request, intent, dialog and SHPUtils call.
	 */
	private Activity activity;
	private View view;
	/**
	 * Popup labels, bound only in showPopwindow, so they stay null until the location bar is first
	 * tapped.
	 */
	private TextView shen, cityText, sureText, districtText;
	/** 首页顶部的定位城市和弹窗中的当前位置 */
	private TextView homeCityText, currentCityText;
	private RelativeLayout rela;

	private XUtilsImageLoader mImageLoader;
	/**
	 * Built on the first tap of the location bar and then reused; onClick uses its null-ness to
	 * choose between building it and toggling it.
	 */
	private PopupWindow manual_pop;
	private AutoScrollViewPager mViewPager;
	/**
	 * Rebuilt on each home reply. dianList holds one dot per ad, but it is filled only when there
	 * is more than one ad.
	 */
	private List<ImageView> imgViewList;
	private List<ImageView> dianList;

	/** 首页配置用的 */
	private GridViewForScrollView serverGridView, shopGridView;
	/**
	 * Index-aligned with the service grid, so onItemClick reads homeServerIds at the tapped
	 * position.
	 */
	private List<String> homeServerIds, homeServerImgs, homeServerNames;
	/**
	 * Index-aligned with the shop grid and capped at three entries.
	 */
	private List<String> shopIds, shopImgs, shopNames;

	/** 首页定位弹窗用的 */
	private View manualView;
	private GridViewForScrollView mGridView;
	private List<HomeHotCityModel> hotList;
	/**
	 * The popup's current selection. Picking a higher level nulls the lower ones, and the city,
	 * district and confirm taps check for null, which forces a province, then city, then district
	 * order.
	 */
	private String proviceId, cityId, districtId;
	/**
	 * proviceList comes from getDialogMsg; cityList and districtList are rebuilt by toGetCountry
	 * and toGetDistrict.
	 */
	private List<Country> proviceList, cityList, districtList;
	private ImageView homeIcon;
	/**
	 * Created on the first showData call; later calls reuse it and only swap its list.
	 */
	private ChoiceCityDialog dialog;
	/**
	 * Picker step: 1 for province, 2 for city, 3 for district. The dialog callback reads it at
	 * each pick to decide which level was chosen.
	 */
	private int type;

	private LinearLayout zhishiqi;
	/**
	 * Update flag from the check-update reply. It is kept in a field so the dialog's cancel
	 * callback can read it after the request has returned.
	 */
	protected String is_upload;

	private ImageView img;
	/** 通知栏 */
	private RelativeLayout tongzhiRela;

	

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	// Both requests start here rather than in onCreate, because their callbacks write into views
	// that onCreateView has already bound by this point.
	getNewsInfo();
		getHomeInfo();
	
	}
	
	/**
	 * Posts with no parameters. Only a reply code of 10000 changes anything, and failures leave
	 * the teaser untouched. The views are looked up through the activity, not through this
	 * fragment's view.
	 */
	private void getNewsInfo(){
		/*
		 * 第一步：连接网络获取数据
		 */
		ConnectUtil connectUtil = new ConnectUtil();
		connectUtil.toConntectServer(HttpRequest.HttpMethod.POST, "App/newsBasic.html",
				activity, null, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if(json.getInt("code")==10000){
								JSONObject datajson = json.getJSONObject("data");
								TextView content = (TextView) activity.findViewById(R.id.news_content);
								TextView title = (TextView) activity.findViewById(R.id.news_title);
								ImageView img = (ImageView) activity.findViewById(R.id.news_img);
								String subtitle = datajson.getString("subtitle");
								// A subtitle sent as the text null is shown as blank instead of as
								// that word; the title below gets the same treatment.
								if("null".equals(subtitle)){
									subtitle = "";
								}
								content.setText(subtitle);
								String titleStr = datajson.getString("title");
								if("null".equals(titleStr)){
									titleStr="";
								}
							title.setText(titleStr);
							// The cover path in the reply is relative and is appended to the app's
							// fixed base address.
							MyApplication.getInstance().mImageLoader
									.display(img, "http://www.app-host.example/"
											+ datajson.getString("cover_photo"),
											false);
							
					
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						
					}
		}, 0, "");
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		mImageLoader = MyApplication.getInstance().mImageLoader;
		// Created once here. Each home reply clears it rather than replacing it, unlike
		// imgViewList.
		dianList = new ArrayList<ImageView>();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept in a field because the popup is anchored to top_root inside it, both on first show
		// and on later shows.
		view = inflater.inflate(R.layout.home, container, false);
		/** 顶部的定位 */
		RelativeLayout cityRela = (RelativeLayout) view
				.findViewById(R.id.city_weather);
		homeCityText = (TextView) cityRela.findViewById(R.id.city);
		homeIcon = (ImageView) cityRela.findViewById(R.id.weather_img);
		cityRela.setOnClickListener(this);

		/** 首页服务的 */
		serverGridView = (GridViewForScrollView) view
				.findViewById(R.id.home_homeserver_gridview);
		
		tongzhiRela = (RelativeLayout) view.findViewById(R.id.tongzhi_rela);
		tongzhiRela.setOnClickListener(this);
		img = (ImageView) view.findViewById(R.id.tongzhi);
		
		view.findViewById(R.id.news_lin).setOnClickListener(this);
		
		// Service taps go to this fragment's onItemClick, while shop taps use the inline listener
		// below.
		serverGridView.setOnItemClickListener(this);
		/** 首页商品的 */
		shopGridView = (GridViewForScrollView) view
				.findViewById(R.id.home_shop_gridview);
		// Opens the store for the category at the tapped index. shopIds is only filled by a home
		// reply, so a tap before one arrives has no ids to read.
		shopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(activity, OnlineStoreActivity.class);
				intent.putExtra("isFrom", "home");
				intent.putExtra("id", shopIds.get(position));
				startActivity(intent);
			}
		});
		/** 轮转条 */
		mViewPager = (AutoScrollViewPager) view
				.findViewById(R.id.home_viewpager);
		// Only page selection matters here: it redraws the dot row so the dot at the new index is
		// highlighted.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setDian(position, zhishiqi);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		rela = (RelativeLayout) view.findViewById(R.id.home_viewpager_rela);
		// The carousel height is the screen width divided by 2.3, cut to an int; a 1080 px wide
		// screen gives 469 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				CommonConfig.screenW, (int) (CommonConfig.screenW / 2.3));
		zhishiqi = (LinearLayout) view.findViewById(R.id.zhishiqi);
		rela.setLayoutParams(lp);

		/** 添加附近服务和附近商圈的点击事件 */
		view.findViewById(R.id.home_homeserver_Rela).setOnClickListener(this);
		view.findViewById(R.id.home_shop_Rela).setOnClickListener(this);
		return view;
	}

	/** 第一次请求到的主页数据 */
	private void getHomeInfo() {
		// 第一步，连接网络
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Sends the coordinates stored under lon and lat. getDialogMsg sends the same two values.
		paramsMap.put("longitude", SHPUtils.getParame(activity, "lon"));
		paramsMap.put("latitude", SHPUtils.getParame(activity, "lat"));
		paramsMap.put("app_id", "3");
		ConnectUtil connectU = new ConnectUtil();

		connectU.toConntectServer(HttpRequest.HttpMethod.POST, "App/newIndex.html",
				activity, paramsMap, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// Everything below runs inside one try block. Any key read with
							// getString or getJSONArray that is missing throws, which skips the
							// rest: for example, no service_types leaves both grids unset and
							// skips the update check.
							if (json.getInt("code") == 10000) {
								//物业信息
								JSONObject propertyInfoObj = json.optJSONObject("propertyInfo");
								// The property id is stored under properid only when it is present
								// and non-empty.
								if(propertyInfoObj!=null){
									String properId = propertyInfoObj.optString("id");
									if(properId!=null && !"".equals(properId)){
										SHPUtils.saveParame(activity, "properid", properId);
									}
								}
								// 轮转条部分
								imgViewList = new ArrayList<ImageView>();
								// The old dots are cleared so a repeated reply does not add a
								// second set.
								dianList.clear();
								JSONArray adsArray = json.getJSONArray("adsLists");
								for (int i = 0, length = adsArray.length(); i < length; i++) {
									JSONObject adsObj = adsArray.getJSONObject(i);
									ImageView img = new ImageView(activity);
									mImageLoader.display(img,
											"http://www.app-host.example/"
													+ adsObj.getString("src"),
											false);
									imgViewList.add(img);
									// Dots are created only for two or more ads, so a single ad
									// shows no indicator.
									if (length > 1) {
										ImageView imgD = new ImageView(activity);
										dianList.add(imgD);
									}
								}
								
								// 物业通知公告
								JSONObject proObj = json.optJSONObject("propertyInfo");
								if(proObj!=null){
									tongzhiRela.setVisibility(View.VISIBLE);
									String id = proObj.getString("latest_announce_id");
									String oriId = SHPUtils.getParame(activity, "proper_id");
									//如果相等则不做操作
									if(id.equals(oriId)){
										 
									}else{
										img.setImageResource(R.drawable.tongzhi2);
										SHPUtils.saveParame(activity, "proper_id", id);
									}
								}

								// 城市切换
								homeCityText.setText(json
										.getString("location_city"));
								mViewPager.setAdapter(new HomeAdapter(
										imgViewList));
								// Auto-scroll and the first dot are set up only for more than one
								// ad: pages change every 3000 ms, and each scroll animation is
								// slowed by a factor of 3.0.
								if (adsArray.length() > 1) {
									mViewPager.setInterval(3000);
									mViewPager.startAutoScroll();
									mViewPager
											.setAutoScrollDurationFactor(3.0);
									mViewPager.setCurrentItem(0);
									setDian(0, zhishiqi);
								}

								// 主页服务部分
								homeServerIds = new ArrayList<String>();
								homeServerImgs = new ArrayList<String>();
								homeServerNames = new ArrayList<String>();
								JSONArray serverArray = json
										.getJSONArray("service_types");

								// Each service type adds its id, full image address and name at
								// the same index of the three lists.
								for (int i = 0; i < serverArray.length(); i++) {
									JSONObject serverObj = serverArray
											.getJSONObject(i);
									homeServerIds.add(serverObj.getString("id"));
									homeServerImgs.add("http://www.app-host.example/"+serverObj
											.getString("img"));
									homeServerNames.add(serverObj
											.getString("name"));
								}
								// 设置主页服务的adapter
								HomeShopAdapter adapter = new HomeShopAdapter(
										activity, homeServerImgs,
										homeServerNames, 1.0f, 4);
								serverGridView.setAdapter(adapter);

								// 主页商品部分
								shopIds = new ArrayList<String>();
								shopImgs = new ArrayList<String>();
								shopNames = new ArrayList<String>();
								JSONArray shopArray = json
										.getJSONArray("category_list");
								// At most the first three categories are taken; a reply with five
								// categories shows three.
								for (int i = 0; i < shopArray.length()
										&& i < 3; i++) {
									JSONObject category_listObj = shopArray
											.getJSONObject(i);
									shopIds.add(category_listObj
											.getString("id"));
									shopImgs.add("http://www.app-host.example/"+category_listObj
											.getString("img"));
									shopNames.add(category_listObj
											.getString("name"));
								}
								HomeShopAdapter madapter = new HomeShopAdapter(
										activity, shopImgs, shopNames, 1.0f, 3);
								// The update check is chained only after both grids are set, so it
								// runs only when the whole home reply parsed.
								shopGridView.setAdapter(madapter);
								// 检测版本升级
								upDateVersion();
							}
						} catch (JSONException e) {
							// Parse errors are only logged; whatever was set before the failing
							// key stays on screen.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {

					}
				}, 1, "正在为你获取数据");
	}

	/** 获取本地版本 */
	private String getLocalVersion() {
		// Returns versionName and versionCode joined by a dash; version 2.0.1 with code 12 gives
		// 2.0.1-12, which upDateVersion splits back into its two parts.
		PackageInfo pi = null;

		PackageManager pm = activity.getPackageManager();

		try {
			pi = pm.getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return pi.versionName + "-" + pi.versionCode;

	}

	/** 检测更新 */
	private void upDateVersion() {
		// 第一步 获取本地版本
		String[] infos = getLocalVersion().split("-");
		// 第二步 连接服务器
		HashMap<String, String> map = new HashMap<String, String>();
		// version_id receives the numeric code and version_mini the name.
		map.put("version_id", infos[1]);
		map.put("version_mini", infos[0]);
		ConnectUtil connectU = new ConnectUtil();
		// No reply code is checked here; a missing data object throws and is only logged.
		connectU.toConntectServer(HttpRequest.HttpMethod.POST, "App/checkupdate.html",
				activity, map, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {

							JSONObject json = new JSONObject(result);
							JSONObject dataJson = json.getJSONObject("data");
							final String apkUrl = dataJson.optString("apk_url");
							is_upload = dataJson.getString("is_upload");
							// Value 1 offers an update that can be put off. Value 2 also offers
							// it, but cancelling ends the activity and the process. Any other
							// value shows nothing.
							if ("1".equals(is_upload)
									|| "2".equals(is_upload)) {
								// The upgrade notes are HTML, converted to plain text before being
								// shown as the dialog message.
								MyDialog.getDialogAndshow(activity,
										new MyDialog.DialogCallBack() {
											@Override
											public void dialogSure() {
												// 启动浏览器来下载
												Intent intent = new Intent();
												// ACTION_VIEW on the apk address hands the download
												// to whatever app handles that address, usually a
												// browser.
												intent.setAction(Intent.ACTION_VIEW);
												Uri content_url = Uri
														.parse(apkUrl);
												intent.setData(content_url);
												activity.startActivity(intent);

											}

											@Override
											public void dialogCancle() {
												// 退出程序
												if ("2".equals(is_upload)) {
													activity.finish();
													// After finish, System.exit(0) ends the whole
													// process, so the app cannot be used without
													// updating.
													System.exit(0);
												}
											}
										},
										Html.fromHtml(
												dataJson.optString("upgrade_point"))
												.toString(), "立即更新", "稍后更新",
										null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {

					}
				}, 0, "");
	}

	/**
	 * Rebuilds the indicator: for each ad it re-adds that ad's dot, using choice_dian at position
	 * and unchoice_dian elsewhere. With 3 ads and position 1, the row reads unchosen, chosen,
	 * unchosen. It reads dianList by index, and that list has entries only when there are two or
	 * more ads.
	 */
	public void setDian(int position, LinearLayout dianContainer) {
		// The same ImageViews are added again on every call, and Android's addView throws for a
		// view that still has a parent, so the row must be emptied first.
		dianContainer.removeAllViews();
		for (int i = 0; i < imgViewList.size(); i++) {
			ImageView img = dianList.get(i);
			if (i == position) {
				img.setImageResource(R.drawable.choice_dian);
			} else {
				img.setImageResource(R.drawable.unchoice_dian);
			}
			dianContainer.addView(img);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, ChoiceServerPersonalActivity.class);
		// Passes the id of the service type at the tapped position; this relies on homeServerIds
		// being filled by a home reply.
		intent.putExtra("servertype", homeServerIds.get(position));
		activity.startActivity(intent);

	}

	/**
	 * One handler serves both the fragment's views and the popup's views. The shared intent is
	 * used only for the two section entries.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		 // Three states: the first tap builds and shows the popup, a hidden popup is shown again,
		 // and a visible one is dismissed. The dismiss listener turns the arrow back to down_icon.
		 case R.id.city_weather:
		 // 顶部的定位
		 if (manual_pop == null) {
		 homeIcon.setImageResource(R.drawable.up_icon);
		 showPopwindow();
		 } else if (!manual_pop.isShowing()) {
		 manual_pop.showAsDropDown((view
		 .findViewById(R.id.top_root)));
		 homeIcon.setImageResource(R.drawable.up_icon);
		 } else {
		 manual_pop.dismiss();
		 }
		break;
		case R.id.tongzhi_rela:
			// Opening the notices resets the badge to tongzhi1, so it stays plain until a newer
			// announcement id arrives.
			img.setImageResource(R.drawable.tongzhi1);
			Intent ResiIntent = new Intent(activity,ResidentialBulletinActivity.class);
			activity.startActivity(ResiIntent);
			break;
		case R.id.news_lin: 
			Intent newsIntent = new Intent(activity,NewsActivity.class);
			activity.startActivity(newsIntent);
			break;
		 case R.id.home_homeserver_Rela:
			 intent.setClass(activity, HomeMarkServeActivity.class);
			 activity.startActivity(intent);
		 break;
		 case R.id.home_shop_Rela:
			 intent.setClass(activity, OnlineStoreActivity.class);
			 activity.startActivity(intent);
		 break;
		// 定位popwindow的点击事件**************************************************
		case R.id.manual_context:
			manual_pop.dismiss();
			break;
		/** 点击省 */
		case R.id.shen:
			// Shows the province list loaded by getDialogMsg; the pick is handled in showData's
			// callback under step 1.
			type = 1;
			showData(proviceList);

			break;
		/** 点击市 */
		case R.id.shi:
			// The city step needs a province id, which getDialogMsg sets by default or the
			// province pick sets.
			if (proviceId == null) {
				ToastUtil.mackToastSHORT("请先选择省份", activity);
			} else {
				type = 2;
				toGetCountry();
			}
			break;
		/** 点击区 */
		case R.id.district:
			if (cityId == null) {
				ToastUtil.mackToastSHORT("请先选择城市", activity);
			} else {
				type = 3;
				toGetDistrict();
			}
			break;
		/** 点击确认，开始切换首页布置 */
		case R.id.manual_comment:
			// All three ids must be set, but SaveAddress posts only the province and city ids
			// along with the city label.
			if (proviceId == null || cityId == null || districtId == null) {
				ToastUtil.mackToastSHORT("请完整选择省市区！", activity);
			} else {
				SaveAddress(proviceId, cityId, cityText.getText().toString());
			}
			break;
		}

	}

	/** 定位弹窗 */
	public void showPopwindow() {
		// The popup view is inflated once, and its clickable parts route to onClick.
		if (manualView == null) {
			manualView = LayoutInflater.from(activity).inflate(
					R.layout.manualpositioning_dialog, null, false);
			currentCityText = (TextView) manualView
					.findViewById(R.id.current_city);

			manualView.findViewById(R.id.reset_location).setOnClickListener(
					this);
			manualView.findViewById(R.id.manual_context)
					.setOnClickListener(this);
			mGridView = (GridViewForScrollView) manualView
					.findViewById(R.id.hot_city_gridview);
			shen = (TextView) manualView.findViewById(R.id.shen);
			shen.setOnClickListener(this);
			cityText = (TextView) manualView.findViewById(R.id.shi);
			cityText.setOnClickListener(this);
			sureText = (TextView) manualView.findViewById(R.id.manual_comment);
			sureText.setOnClickListener(this);
			districtText = (TextView) manualView.findViewById(R.id.district);
			districtText.setOnClickListener(this);
		}
		// The popup and its data request are created only once. Reopening shows the last state
		// without fetching again.
		if (manual_pop == null) {
			manual_pop = new PopupWindow();
			manual_pop.setContentView(manualView);
			manual_pop.setFocusable(true);
			manual_pop.setOutsideTouchable(false);
			manual_pop.setBackgroundDrawable(new BitmapDrawable());
			// Full-screen and focusable, dropped below top_root. The background drawable is set
			// together with focusability.
			manual_pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			manual_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			manual_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					homeIcon.setImageResource(R.drawable.down_icon);
				}
			});

			// The fetch starts before the popup is shown, and its reply fills the popup's views
			// afterwards.
			getDialogMsg();
		}
		manual_pop.showAsDropDown((view.findViewById(R.id.top_root)));
	}

	/** 给弹窗获取相应的信息 */
	public void getDialogMsg() {
		// 第一步，连接网络
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("longitude", SHPUtils.getParame(activity, "lon"));
		paramsMap.put("latitude", SHPUtils.getParame(activity, "lat"));

		final ConnectUtil connectU = new ConnectUtil();
		connectU.toConntectServer(HttpRequest.HttpMethod.POST, "App/manualLocation.html",
				activity, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// The progress indicator is closed at the start of every outcome,
						// including parse failure and network failure.
						connectU.progressDismiss();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 10000) {
								// 头部当前城市
								String currentCityStr = json
										.getString("location_city");
								currentCityText
										.setText("当前位置："+ currentCityStr);

								// 默认地址
								JSONObject locationAreaInfo = json
										.getJSONObject("locationAreaInfo");
								JSONObject provinceObj = locationAreaInfo
										.getJSONObject("province");
								String pName = provinceObj.getString("name");
								shen.setText(pName);
								proviceId = provinceObj.getString("id");
								JSONObject cityObj = locationAreaInfo
										.getJSONObject("city");
								String cName = cityObj.getString("name");
								cityText.setText(cName);
								cityId = cityObj.getString("id");
								JSONObject aObj = locationAreaInfo
										.getJSONObject("area");
								String aName = aObj.getString("name");
								districtId = aObj.getString("id");
								districtText.setText(aName);

								// 热门城市数据
								hotList = new ArrayList<HomeHotCityModel>();
								JSONArray hotarray = json
										.getJSONArray("list");
								for (int i = 0; i < hotarray.length(); i++) {
									JSONObject cityobj = hotarray
											.getJSONObject(i);
									HomeHotCityModel mode = new HomeHotCityModel();
									mode.area_id = cityobj
											.getString("area_id");
									mode.city_id = cityobj
											.getString("city_id");
									mode.province_id = cityobj
											.getString("province_id");
									mode.name = cityobj
											.getString("name");
									hotList.add(mode);
								}

								// 设置adapter
								mGridView
										.setAdapter(new HomeHotCityAdapter(
												activity, hotList));
								mGridView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// A hot city skips the district step: the popup
												// closes and its province id, city id and name are
												// posted directly.
												HomeHotCityModel mode = hotList
														.get(position);
												String proviceId = mode.province_id;
												String cityId = mode.city_id;
												String name = mode.name;
												manual_pop.dismiss();
												SaveAddress(proviceId, cityId,
														name);
											}
										});

								// 省数据
								proviceList = new ArrayList<Country>();
								JSONArray array = json
										.getJSONArray("province_list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject provicejson = array
											.getJSONObject(i);
									Country mode = new Country();
									mode.countryId = provicejson
											.getString("id");
									mode.countryName = provicejson
											.getString("name");
									proviceList.add(mode);
								}
							}
						} catch (JSONException e) {
							connectU.progressDismiss();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						connectU.progressDismiss();
					}
				}, 0, "正为您获取相关信息");
	}

	/** 点击确定后的数据保存 */
	public void SaveAddress(final String province_id, final String city_id,
			final String cityName) {
		// 第一步，连接网络
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Posts the chosen ids. On code 10000 it stores the city id as areacode and the label as
		// areaname, relabels the top bar and closes the popup. Any other code shows the server's
		// message and leaves the popup open.
		paramsMap.put("province_id", province_id);
		paramsMap.put("city_id", city_id);

		final ConnectUtil connectU = new ConnectUtil();

		connectU.toConntectServer(HttpRequest.HttpMethod.POST,
				"App/manualLocation.html?act=location", activity, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// 成功
							if (code == 10000) {
								SHPUtils.saveParame(activity, "areacode",
										city_id);
								SHPUtils.saveParame(activity, "areaname",
										cityName);
								// setcityName reads areaname back from storage instead of using
								// cityName directly.
								setcityName();
								
								manual_pop.dismiss();
							} else {
								ToastUtil.mackToastSHORT(
										json.getString("message"), activity);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						// On network failure only the progress indicator closes; nothing is
						// stored.
						connectU.progressDismiss();
					}
				}, 0, "正为您获取相关信息");
	}

	/** 保存成功后重新设置定位显示的城市 */
	public void setcityName() {
		// 首页顶部定位 (a location reply that comes before this page is made leaves it to newIndex)
		if (homeCityText != null)
			homeCityText.setText(SHPUtils.getParame(activity, "areaname"));
	}

	/** 请求该省内的所有城市 */
	private void toGetCountry() {
		// Asked with the current proviceId. On success it rebuilds cityList and hands it to
		// showData, which opens or refreshes the picker. It runs both from the city tap and
		// automatically after a province pick.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("province_id", proviceId);
		ConnectUtil connectU = new ConnectUtil();

		connectU.toConntectServer(HttpRequest.HttpMethod.POST,
				"App/manualLocation.html?act=getCitysByProvinceId", activity,
				map, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getInt("code") == 10000) {
								cityList = new ArrayList<Country>();
								JSONArray cityArr = json.getJSONArray("citys");

								for (int i = 0; i < cityArr.length(); i++) {
									JSONObject cityJson = cityArr
											.getJSONObject(i);
									Country country = new Country();
									country.countryName = cityJson
											.getString("name");
									country.countryId = cityJson
											.getString("id");
									cityList.add(country);
								}

								showData(cityList);
							} else {
								ToastUtil.mackToastSHORT(
										json.getString("message"), activity);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {

					}
				}, 0, "正在为你获取城市信息");
	}

	/** 获取该市内所有的区县 */
	private void toGetDistrict() {
		// Same flow as toGetCountry, one level down: it posts cityId, rebuilds districtList from
		// areas, and shows it in the picker.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("city_id", cityId);
		ConnectUtil connectU = new ConnectUtil();
		connectU.toConntectServer(HttpRequest.HttpMethod.POST,
				"App/manualLocation.html?act=getAreasByCityId", activity, map,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getInt("code") == 10000) {
								districtList = new ArrayList<Country>();
								JSONArray areaArr = json.getJSONArray("areas");

								for (int i = 0; i < areaArr.length(); i++) {
									JSONObject areaJson = areaArr
											.getJSONObject(i);
									Country country = new Country();
									country.countryName = areaJson
											.getString("name");
									country.countryId = areaJson
											.getString("id");
									districtList.add(country);
								}

								showData(districtList);
							} else {
								ToastUtil.mackToastSHORT(
										json.getString("message"), activity);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {

					}
				}, 0, "正在为你获取区县信息");
	}

	/** 弹窗显示 */
	private void showData(List<Country> dataList) {
		// The first call builds the dialog with a callback that reads type at each pick. Province,
		// step 1: stores it, clears city and district, moves to step 2 and fetches cities. City,
		// step 2: clears the district, moves to step 3 and fetches districts. District, step 3:
		// stores it and closes the dialog.
		if (dialog == null) {
			dialog = new ChoiceCityDialog();
			dialog.getDialogAndshow(activity,
					new ChoiceCityDialog.CityDialogCallBack() {
						@Override
						public void dialogSure(final Country country) {
							if (type == 1) {// 这里是省
								proviceId = country.countryId;
								shen.setText(country.countryName);
								type = 2;
								cityId = null;
								cityText.setText("选择城市");
								districtId = null;
								districtText.setText("选择区县");
								toGetCountry();
							} else if (type == 2) {// 市
								cityId = country.countryId;
								cityText.setText(country.countryName);
								type = 3;
								districtId = null;
								districtText.setText("选择区县");
								toGetDistrict();
							} else if (type == 3) {// 区县
								districtId = country.countryId;
								districtText.setText(country.countryName);
								dialog.dismiss();
							}
						}
					}, dataList);
		} else {
			// Later calls reshow the same dialog and swap in the new list. Each automatic fetch
			// after a pick lands here, which moves the open picker on to the next level.
			dialog.show();
			dialog.setData(dataList);
		}
	}


}
