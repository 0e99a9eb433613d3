/*
 * Shows a list of online stores that can be filtered by category, searched by name, or opened into
 * a store detail screen. shopStart needs onCreateView to have run first. It shows a progress
 * dialog, loads every store with getStore("0") and fetches the category tree. When that tree
 * arrives, getShopCategoryMap fills toptitleList and cateList, and initTopTitle1 turns them into a
 * scrolling row of tabs. A tab click either reloads all stores or opens a popup of second-level
 * categories, whose row click calls getStore again with the chosen id; the search icon opens a
 * reused full-screen dialog, and tapping a store row launches StoreContentActivity.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.CateAdapter;
import com.dralezo.qinlaile.activity.adapter.OnLineStoreAdapter;
import com.dralezo.qinlaile.activity.bean.FrishCategory;
import com.dralezo.qinlaile.activity.bean.SecondCategory;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil.CallBack;
import com.dralezo.qinlaile.activity.util.CustomService;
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

public class ShopFragment extends Fragment implements OnClickListener{
	private Intent intent;
	private Activity activity;
	private TextView topTitle;
	private ImageView search;
	private  AlertDialog alertDialog;
	private EditText search_text;
	private TextView start_search;
	public List<TextView> titleList;
	 private LinearLayout titleLayout;
	 private LinearLayout layout;
	 private View view;
	 /**
	  * Titles for the tab row; index 0 is the added "全部" entry with id 0, and each index matches
	  * the same index in cateList and the view id and tag of the tab built from it.
	  */
	 private List<Map<String, Object>> toptitleList = new ArrayList<Map<String, Object>>();
	 private ListView mList;
	 private OnLineStoreAdapter mLineStoreAdapter;
	 private int typeId=0;
	 private View popView;
	 /**
	  * Created on the first non-zero tab click and reused afterwards; butListener reaches it
	  * before that point only behind a null check.
	  */
	 private PopupWindow mPopupWindow;
	 private CateAdapter adapter;
	 private ListView cateListView;
	 private int position = -1;
	 private View divView;
	 private HorizontalScrollView mHorizontalScrollView;
	 private ImageView mImageView;
	 public String lat;
	 public String lon;
		/**
		 * 紀錄目前radioButton的left坐標
		 */
	 protected float mCurrentCheckedRadioLeft;
	 /**
	  * 当前选中的头标序号
	  */
	 protected int posi;
	 /**
	  * First-level categories; index 0 is the "全部" entry whose second list stays null, which is
	  * why butListener never passes index 0 to initPopupwindow.
	  */
	 public List<FrishCategory> cateList;
	 /**
		 * 設置顏色
		 */
	 private void setColor(int position) {
			for (int j = 0; j < titleList.size(); j++) {
				TextView text = titleList.get(j);
				if (j == position) {
					text.setTextColor(activity.getResources().getColor(R.color.my_red));
				}else {
					text.setTextColor(activity.getResources().getColor(R.color.deep_black));
				}
			}
		}
	 ImageView kefu;
	 /**
	  * Holds the literal string "null" until the category reply turns the service QQ on; the
	  * service icon's click passes whatever value is held at that moment.
	  */
	 String qq_num = "null";
	/*开始所有模块的初始化*/
	public void shopStart() {
		// Both getStore callbacks dismiss this util's progress dialog, so it must exist before any
		// store reply arrives.
		util = new ConnectUtil();
		util.showProgressDialog(activity, "正在加载", 0);
		getStore("0");
		getShopCategoryMap();
	}
	 /**
	 * 按分类获取店铺列表
	 * @access public
	 */
	public void getStore(String id) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("type_id", id+"");
		paramsMap.put("app_id", "1");
		paramsMap.put("longitude", SHPUtils.getParame(activity,"lon"));
		paramsMap.put("latitude",SHPUtils.getParame(activity,"lat"));
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/shopCategoryList.html?act=getPage", activity, paramsMap, new CallBack() {
			@Override
			public void onSuccessCallBack(String result) {
				util.progressDismiss();
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if(code == 10000){
						// The adapter is built on the first reply only, so the row click listener
						// is attached once and later replies just swap its data.
						if(mLineStoreAdapter == null){
							mLineStoreAdapter = new OnLineStoreAdapter(activity, json.getJSONArray("lists"));
							mLineStoreAdapter.onClickListener = itemOnClickListener;
							mList.setAdapter(mLineStoreAdapter);
						}else{
							mLineStoreAdapter.setData(json.getJSONArray("lists"));
						}
					}
					
					// Code 10007 empties the list and shows the server's message; any code other
					// than 10000 and 10007 leaves the current data in place.
					if(code == 10007){
						if(mLineStoreAdapter == null){
							mLineStoreAdapter = new OnLineStoreAdapter(activity, null);
							mLineStoreAdapter.onClickListener = itemOnClickListener;
							mList.setAdapter(mLineStoreAdapter);
						}else{
							mLineStoreAdapter.setData(null);
						}
						ToastUtil.mackToastSHORT(json.getString("message"), activity);
					}
					
					// The refresh runs for every code except 10007, whether or not the adapter's
					// data was replaced.
					if(mLineStoreAdapter != null && code != 10007)
						mLineStoreAdapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailureCallBack(HttpException error, String msg) {
				// A failed request only closes the progress dialog; the list keeps whatever it
				// showed before.
				util.progressDismiss();
			}
		}, 1, "正在加载");
	}
	 /**
	 * 弹出二级分类列表
	 * 
	 * @access private
	 */
	@SuppressLint("InflateParams")
	private void initPopupwindow(int index) {
		// The popup view, its adapter and the PopupWindow are built only on the first call; later
		// calls swap in the tapped category's second-level list, so switching tabs while the popup
		// is open updates it in place.
		if (popView == null) {
			popView = LayoutInflater.from(activity).inflate(R.layout.cate_list,
					null, false);
			cateListView = (ListView) popView.findViewById(R.id.cate_list);
			popView.findViewById(R.id.cate_bg).setOnClickListener(this);
			adapter = new CateAdapter(activity);
			cateListView.setAdapter(adapter);
			// The clicked row's tag is its index in the second-level list, and posi still names
			// the tab that opened the popup because butListener sets it right after calling this
			// method. Row 0 is the added "全部" row, which carries the first-level id, so both
			// branches load the same category when j is 0.
			adapter.onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					TextView childAt = (TextView) layout
							.getChildAt(posi);
					int j = Integer.valueOf(v.getTag().toString());
					if (j != 0) {
						SecondCategory secondCate = cateList.get(posi).second
								.get(j);
						getStore(secondCate.id);
					}else{
						getStore(cateList.get(posi).id);
					}
				}
			};
			mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.AnimBottom3);
			List<SecondCategory> list = cateList.get(index).second;
			adapter.setData(list);
		} else {
			List<SecondCategory> list = cateList.get(index).second;
			adapter.setData(list);
		}
		// When the popup is already visible only its list contents change; it is not shown a
		// second time.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(divView);
		}
	}
	 /**
	 * 一级分类
	 * 
	 * @access private
	 */
	 private void getShopCategoryMap() {
			
			/*************************   线上店铺         *************************************/				
		 new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/shopCategoryList.html", activity, null, new CallBack() {
			@Override
			public void onSuccessCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (10000 == json.getInt("code")) {
						// Before the server's categories, a "全部" entry with id 0 goes first into
						// both toptitleList and cateList so a tab index and a list index name the
						// same category.
						Map<String, Object> mapall = new HashMap<String, Object>();
						mapall.put("id", 0);
						mapall.put("title", "全部");
						
						toptitleList.add(mapall);
						//获取在线客服QQ
						 JSONObject kefu_obj = json.getJSONObject("kf_settings");
						// Only "1" in qq_on shows the service icon; any other value hides it and
						// leaves qq_num unchanged.
						if(kefu_obj.getString("qq_on").equals("1")){
							 qq_num = kefu_obj.getString("qq_num");
							 kefu.setVisibility(View.VISIBLE);
						 }else{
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
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", fristCate.id);
							map.put("title", fristCate.name);
							toptitleList.add(map);
							// Each first-level category gets its own "全部" row first, carrying the
							// first-level id, followed by the server's subcategories. Example:
							// typeList [{id:"5", name:"Food", second:[{id:"9"}]}] yields tabs 全部
							// and Food; on Food, picking row 1 calls getStore("9") and picking row
							// 0 calls getStore("5").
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
						// Tabs are built only after both lists are complete, since their ids and
						// tags index into them.
						initTopTitle1();
					} else {
						ToastUtil.mackToastSHORT(json.getString("message"), activity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A failed category request builds no tabs and shows nothing to the user.
			@Override
			public void onFailureCallBack(HttpException error, String msg) {
			}
		}, 0, null);
	}
	 
	 /**
	 * 头标点击
	 */
	private OnClickListener butListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the tab's index as set in initTopTitle1; the same number is the tab's
			// view id, which is how rb is looked up.
			int radioButtonId = Integer.valueOf(v.getTag().toString());
			TextView rb = (TextView) activity.findViewById(radioButtonId);
			for (int i = 0; i < toptitleList.size(); i++) {
				TextView bt = (TextView) layout.getChildAt(i);
				if (radioButtonId == i) {
					bt.setTextColor(Color.BLUE);
				} else {
					bt.setTextColor(Color.BLACK);
				}
			}

			// Tab 0 has no subcategories, so it closes any open popup and reloads every store.
			if (radioButtonId == 0) {
				if (null != mPopupWindow && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				getStore("0");
			} else {
				// Tapping the selected tab while its popup shows closes it. mPopupWindow cannot be
				// null here: posi becomes non-zero only after a click that reached
				// initPopupwindow, and isShowing is checked only when posi matches.
				if (posi == radioButtonId && mPopupWindow.isShowing())
					mPopupWindow.dismiss();
				else {
					initPopupwindow(radioButtonId);
				}
			}
			// posi is updated after the popup call, so the popup's row click, which reads posi
			// later, sees this tab.
			posi = radioButtonId;
			//将mImageView移动到当前位置
			AnimationSet animationSet = new AnimationSet(true);
			TranslateAnimation translateAnimation;
	
			// The indicator's layout position never changes, so animating from the previous tab's
			// left to this tab's left with fill-after leaves it under the selected tab. For
			// example, with 216 px tabs on a 1080 px screen, moving from tab 1 to tab 3 slides it
			// from 216 to 648.
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			//动画执行完毕后，是否停在结束时的位置上
			animationSet.setFillBefore(true);
			animationSet.setFillAfter(true);
			//添加动画效果的时间，毫秒
			animationSet.setDuration(300);
			mImageView.startAnimation(animationSet);
	
			//将当前单选按钮的位置记录为成员变量中
			mCurrentCheckedRadioLeft = rb.getLeft();
			
			//让HorizontalScrollView滚动到当前按钮附近
			mHorizontalScrollView.smoothScrollTo((int)mCurrentCheckedRadioLeft - (int)getResources().getDimension(R.dimen.rdo2), 0);
			
			//让mImageView的宽度=每一个按钮的宽
			mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight() - rb.getLeft(), 4));
		}
	};
	 /**
	  * Builds one tab per toptitleList entry, each a fifth of CommonConfig.screenW wide, so five
	  * tabs span the screen width. Both the view id and the tag are the entry's index, which
	  * butListener depends on.
	  */
	 private void initTopTitle1() {
			titleLayout = (LinearLayout) view.findViewById(R.id.title_lay);
			layout = (LinearLayout) view.findViewById(R.id.lay);
			mImageView = (ImageView) view.findViewById(R.id.img1);
			mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
		
			for (int i = 0; i < toptitleList.size(); i++) {
				Map<String, Object> map = toptitleList.get(i);
	
				TextView radio = new TextView(activity);
				radio.setBackgroundColor(Color.WHITE);
				// 设置radioBtn的大小可屏幕比例
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
						((CommonConfig.screenW) / 5),
						LayoutParams.MATCH_PARENT, 17);
				radio.setLayoutParams(l);
				radio.setGravity(Gravity.CENTER);
				radio.setId(i);
				radio.setText("" + map.get("title"));
				radio.setTextColor(Color.BLACK);
				radio.setTag(i+"");
				radio.setOnClickListener(butListener);
				// Tab 0 starts selected, matching posi's initial 0, and the indicator starts one
				// tab wide beneath it.
				if(i==0)
				{
					mImageView.setLayoutParams(new LinearLayout.LayoutParams(((CommonConfig.screenW) / 5), 4));
					radio.setTextColor(Color.BLUE);
				}
				layout.addView(radio);
			}
		}
	 /**
		 * 弹出搜索框
		 */
		private void showSearchBar() {
			// The dialog is shown before its window content is replaced, because AlertDialog
			// installs its own layout when first shown, and that layout would otherwise override
			// setContentView.
			alertDialog.show();
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			lp.width = CommonConfig.screenW;
			lp.height = CommonConfig.screenH;
			lp.verticalMargin = 0;
			lp.horizontalMargin = 0;
			alertDialog.getWindow().setAttributes(lp);
			alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alert);
			// The dialog object is reused, so its layout and listeners are set up only on its
			// first opening, detected by search_text still being null.
			if(null == search_text){
				alertDialog.getWindow().setContentView(R.layout.searchbar_alert);
				alertDialog.setCanceledOnTouchOutside(true);
				// Clearing these flags lets the EditText take focus and receive the soft keyboard
				// inside the dialog.
				alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				alertDialog.setCanceledOnTouchOutside(true);
				search_text = (EditText) alertDialog.findViewById(R.id.search_text);
				start_search = (TextView) alertDialog.findViewById(R.id.start_search);
				start_search.setOnClickListener(this);
				alertDialog.findViewById(R.id.alert_content).setOnClickListener(this);
			}
		}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity and a single Intent are cached here and reused by every click that
		// starts another screen.
		activity = getActivity();
		intent = new Intent();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable  Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.onlinestore, container,false);
		initView();
		return view;
	}
	
	private ConnectUtil util;
	private String isFrom;
	
	private void initView() {
		view.findViewById(R.id.left_back_btn).setVisibility(View.GONE);
		topTitle = (TextView) view.findViewById(R.id.top_title);
		topTitle.setText("在线小店");
		kefu = (ImageView) view.findViewById(R.id.kefu);
		kefu.setOnClickListener(this);
		divView = view.findViewById(R.id.divline);
		search = (ImageView) view.findViewById(R.id.search);
		search.setOnClickListener(this);
		mList = (ListView) view.findViewById(R.id.onlinestore_list);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.kefu:
			CustomService.checkqq(activity,qq_num);
			break;
		case R.id.cate_bg:
			mPopupWindow.dismiss();
			
			break;
		case R.id.search://打开店铺搜索框
			// The dialog is created once and kept. showSearchBar must run before showInput,
			// because on the first opening it is what assigns search_text.
			if(null == alertDialog){
				alertDialog = new AlertDialog.Builder(activity).create();
			}
			showSearchBar();
			showInput();
			break;
		case R.id.alert_content:
			alertDialog.dismiss();
			break;
		case R.id.start_search:
			// Blank or whitespace-only input shows a prompt and keeps the dialog open; otherwise
			// the trimmed text goes to the search screen and the field is cleared for the next
			// opening.
			String keyStr = search_text.getText().toString().trim();
			if(!"".equals(keyStr)){
				intent.setClass(activity, OnlineStoreSearchActivity.class);
				intent.putExtra("searchText", keyStr);
				startActivity(intent);
				search_text.setText("");
				alertDialog.dismiss();
			}else{
				Toast.makeText(activity, "请输入店铺名称", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Each store row's tag holds its JSON object; this passes the store's details to
	 * StoreContentActivity and stores the free-shipping flag, its threshold and the delivery fee
	 * in shared preferences.
	 */
	private OnClickListener itemOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			intent.setClass(activity, StoreContentActivity.class);
		    JSONObject menuData = (JSONObject) v.getTag();
		    // If a key is missing, the JSONException is caught and the store screen is not opened,
		    // though extras and preferences written before the failing key remain.
		    try {
				intent.putExtra("title", menuData.getString("company_name"));
			    intent.putExtra("id", menuData.getInt("id"));
			    // percent is on a 100 scale, and integer division turns it into whole stars; for
			    // example, 87 becomes 4.
			    intent.putExtra("score", menuData.getInt("percent")/20);// 满分100,转换成5星制
			    intent.putExtra("evaluate", menuData.getString("score"));
			    intent.putExtra("lowest_price", menuData.getString("lowest_price"));
				String fee = menuData.getString("delivery_fee");
				intent.putExtra("delivery_fee", fee);
				String is_set = menuData.getString("is_set_free_shipping");
				String free = menuData.getString("free_shipping_money");
				SHPUtils.saveParame(activity, "free_shipping_money", free);
				SHPUtils.saveParame(activity, "is_set_free_shipping", is_set);
				SHPUtils.saveParame(activity, "delivery_fee", fee);
			    startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Focuses the search field, then asks for the soft keyboard 500 ms later from a Timer thread,
	 * giving the just-shown dialog time to take window focus before the request.
	 */
	public void showInput()
	{
		search_text.setFocusable(true);
		search_text.setFocusableInTouchMode(true);
		search_text.requestFocus();
		
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) search_text.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(search_text, 0);
			}
		}, 500);
	}
}
