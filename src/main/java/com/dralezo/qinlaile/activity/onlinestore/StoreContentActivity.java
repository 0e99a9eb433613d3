/*
 * Shows one shop's page: a view pager with a goods tab and a shop-detail tab, a bottom bar with
 * the cart total and submit button, and a pop-up cart dialog. The cart is the list of GoodsModel
 * objects with a positive quantity; setPrice rebuilds it from any goods list and recomputes the
 * total, delivery fee and gap to the minimum order. On create it loads the rows saved for this
 * shopId, and on back it replaces them with the current cart. Submitting checks login and a
 * non-empty cart, then posts App/addressList.html and, after that reply, App/confirmOrder.html
 * before opening OrderSubmitActivity. A "submit_success" broadcast zeroes every quantity.
 */
package com.dralezo.qinlaile.activity.onlinestore;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.adapter.ShoppingCarGoodsListAdapter;
import com.dralezo.qinlaile.activity.adapter.LoginAndRegistAdapter;
import com.dralezo.qinlaile.activity.bean.GoodsModel;
import com.dralezo.qinlaile.activity.bean.MyWantBuyGoodsModel;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.IsLoginUtil;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.view.CustomViewPager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreContentActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView goodsBtn;// 商品
	private TextView storeDetailsBtn;// 商城详情
	/**
	 * Built by creatOrder as a JSON array string and also handed on to OrderSubmitActivity.
	 */
	private String products;
	private CustomViewPager customViewPager;
	private LoginAndRegistAdapter contentAdapter;
	private List<Fragment> list;
	private Intent intent;
	/**
	 * Current tab: 0 for goods, 1 for details, matching the fragment order in the pager so
	 * setCurrentItem can take it directly.
	 */
	private int index = 0;
	/**
	 * Used only in onCreate to load the saved cart; saveData writes through myDbUtils instead.
	 */
	private DbUtils myDUtils;
	private TextView topTitle;

	private View divView1;
	private View divView2;
	private RelativeLayout bottomRelative;
	private DbUtils myDbUtils;
	private View headView;
	private TextView price;
	private TextView submit;
	private ShoppingCarGoodsListAdapter shoppingCarGoodsListAdapter;
	/**
	 * The cart shared by the dialog adapter, saveData and creatOrder; setPrice clears it and
	 * refills it with items whose num is above zero.
	 */
	private ArrayList<GoodsModel> shoppingCarGoodsModels;
	private int shopId;

	private TextView goodsclassly_goodsnumber;
	private StoreGoodsFragment storeGoodsFragment;
	private StoreDetailFragment storeDetailFragment;
	private ListView shoppingCarListView;
	private RelativeLayout shopCarRelative;
	private AlertDialog shoppingCarAlert;

	private Animation animation;
	/**
	 * Parsed once here; Float.valueOf throws if the "lowest_price" extra is missing or not a
	 * number.
	 */
	private float lowest_price;
	private String is_set_free_shipping;
	private String free_shipping_money;
	private TextView peisongpriceText;
	/**
	 * Last gap to the minimum order from setPrice; the goods tab reads it to decide whether submit
	 * gets its listener back.
	 */
	private float disPrice;
	private ImageView shoppingcar;
	/**
	 * Goods total plus the delivery fee when it applies, shown in the price text.
	 */
	private float allPrice;
	private MyWantBuyGoodsModel myWantBuyGoodsModel;
	private MyReceiver myReceiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storecontent);
		myDbUtils = DbUtils.create(this);
		list = new ArrayList<Fragment>();
		// Stored before initView, which reads the title and delivery fee from it.
		intent = getIntent();
		shopId = intent.getIntExtra("id", 0);
		lowest_price = Float.valueOf(intent.getStringExtra("lowest_price"));
		is_set_free_shipping = SHPUtils.getParame(StoreContentActivity.this,
				"is_set_free_shipping");
		free_shipping_money = SHPUtils.getParame(StoreContentActivity.this,
				"free_shipping_money");
		initView();
		initEvent();
		shoppingCarAlert = new AlertDialog.Builder(this).create();
		// Must exist before setPrice below, which clears and refills it.
		shoppingCarGoodsModels = new ArrayList<GoodsModel>();
		IntentFilter filter = new IntentFilter();
		filter.addAction("submit_success");
		myReceiver = new MyReceiver();
		// Unregistered in onDestroy.
		registerReceiver(myReceiver, filter); // 注册BroadcastReceiver
		try {
			myDUtils = DbUtils.create(getApplicationContext());
			// Loads the rows saveData wrote for this shop; shopId is compared as a string.
			List<GoodsModel> myList = myDUtils.findAll(Selector.from(
					GoodsModel.class).where("shopId", "=",
					shopId + ""));
			// With no saved rows setPrice is skipped, so the bar keeps its layout defaults and
			// disPrice stays 0.
			if (myList != null && myList.size() > 0) {
				setPrice(myList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	private void initEvent() {
		goodsBtn.setOnClickListener(this);
		storeDetailsBtn.setOnClickListener(this);
		findViewById(R.id.left_back_btn).setOnClickListener(this);
	}

	private void initView() {

		divView1 = findViewById(R.id.div1);
		divView2 = findViewById(R.id.div2);
		bottomRelative = (RelativeLayout) findViewById(R.id.bottom_relative);
		goodsBtn = (TextView) findViewById(R.id.storecontent_goodsbtn);
		storeDetailsBtn = (TextView) findViewById(R.id.storecontent_storedetail);
		customViewPager = (CustomViewPager) findViewById(R.id.storecontent_viewpager);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(intent.getStringExtra("title"));

		price = (TextView) findViewById(R.id.price);
		submit = (TextView) findViewById(R.id.submit);
		shoppingcar = (ImageView) findViewById(R.id.shoppingcar);
		peisongpriceText = (TextView) findViewById(R.id.peisong_fei);
		peisongpriceText.setText("配送费： ￥"+intent.getStringExtra("delivery_fee"));
		shoppingcar.setOnClickListener(this);
	    goodsclassly_goodsnumber= (TextView) findViewById(R.id.goodsclassly_goodsnumber);	 
		storeGoodsFragment = new StoreGoodsFragment();
		storeDetailFragment = new StoreDetailFragment();
		// Order matters: position 0 is goods and 1 is details, as used by index and
		// setCurrentItem.
		list.add(storeGoodsFragment);
		list.add(storeDetailFragment);
		// The adapter is created once and reused if initView runs again.
		if (contentAdapter == null) {
			contentAdapter = new LoginAndRegistAdapter(
					getSupportFragmentManager(), list);
		}
		customViewPager.setAdapter(contentAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.shoppingcar:// 展开购物车
			// Type 0 means the dialog's plus and minus buttons do not call the fragment's addOne
			// or deleteOne.
			showDiglog(0);
			break;
		case R.id.submit:// 下单
			// Submit only reaches here while setPrice has attached this listener, that is when the
			// goods reach the minimum.
			if (IsLoginUtil.judeLogin(this)) {
				submitData();
				
				
				
			}
			break;
		case R.id.left_back_btn:// 返回键
			// Saves the cart before leaving, the same as onBackPressed.
			saveData();
			finish();
			break;
		case R.id.to_huiyuancenter_btn:
			Intent mIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(mIntent);
			break;
		case R.id.alert:
			// The dialog's outer layout gets this listener in showDiglog, so tapping it closes the
			// dialog.
			shoppingCarAlert.dismiss();
			break;
		case R.id.storecontent_goodsbtn:// 商品
			// Re-attaches the submit listener that the detail tab removed once the cart reaches the
			// minimum, then slides the bottom bar back into view.
			if (index != 0) {
				// Uses disPrice from the last setPrice call: zero or less re-enables submit,
				// otherwise it stays unclickable.
				submit.setOnClickListener(disPrice <= 0 ? this : null);
				divView1.setBackgroundColor(getResources().getColor(R.color.gree));
				divView2.setBackgroundColor(getResources().getColor(R.color.divi_line));
				customViewPager.setCurrentItem(0);
				// Slides the bar from one full height below back to its resting place.
				startAni(0, 1);
				index = 0;
			}
			break;
		case R.id.storecontent_storedetail:// 商城详情
			// Submit is disabled on the detail tab even when it is already showing.
			submit.setOnClickListener(null);
			divView1.setBackgroundColor(getResources().getColor(R.color.divi_line));
			divView2.setBackgroundColor(getResources().getColor(R.color.gree));

			if (index != 1) {
				customViewPager.setCurrentItem(1);
				// Slides the bar down by its own height; fillAfter keeps it hidden there.
				startAni(1, 0);
				index = 1;
			}
			break;
		default:
			break;
		}
	}

	private void saveData() {
		try {
			// Deletes every saved row for this shop first, so the saved cart always matches the
			// current list; an empty cart leaves no rows.
			myDbUtils.delete(GoodsModel.class, WhereBuilder.b("shopId", "=", shopId+ ""));
			if (shoppingCarGoodsModels.size() > 0) {
				myDbUtils.saveAll(shoppingCarGoodsModels);
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
	}

	public void submitData() {
		// checkShopppincar returns true when no item has a quantity above zero.
		if(checkShopppincar()){
			Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
			return;
		}
		toGetData();

	}

	private void toGetData() {
		ConnectUtil connectUtil = new ConnectUtil();
		// Posts with no parameters; creatOrder runs only if the reply parses and contains an
		// integer "code", whose value is not checked. A network failure does nothing.
		connectUtil.toConntectServer(HttpRequest.HttpMethod.POST, "App/addressList.html",
				StoreContentActivity.this,
				null,
				new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {

						try {
							JSONObject jsonObject = new JSONObject(result);
							jsonObject.getInt("code");
							creatOrder();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String s) {
					}
				}, 0, "");
	}

	public void creatOrder() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Same value as shopId, read again from the intent.
		paramsMap.put("shop_id", intent.getIntExtra("id", 0) + "");
		products = "[";
		for (GoodsModel goodsModel : shoppingCarGoodsModels) {
			// Each cart item becomes one object, e.g. ids 5 and 7 with quantities 2 and 1 give
			// [{"product_id":5,"product_num":2},{"product_id":7,"product_num":1}] after the next
			// line.
			products += "{\"product_id\":" + goodsModel.goodsId	+ ",\"product_num\":" + goodsModel.num + "},";
		}
		// Drops the trailing comma and closes the array; this needs at least one item, or the
		// string becomes just "]".
		products = products.substring(0, products.length() - 1) + "]";
		paramsMap.put("products", products);
		ConnectUtil connectUtil = new ConnectUtil();
		connectUtil.toConntectServer(HttpRequest.HttpMethod.POST,
				"App/confirmOrder.html", StoreContentActivity.this,
				paramsMap, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							// 10000 is the success code; the raw reply, the products string and
							// the cart list go to OrderSubmitActivity.
							if (code == 10000) {
								Intent intent = new Intent(StoreContentActivity.this, OrderSubmitActivity.class);
								intent.putExtra("data", result);
								intent.putExtra("products", products);
								intent.putExtra("goods", shoppingCarGoodsModels);
								startActivityForResult(intent, 1001);
							} else {
								// Any other code shows the server's message and stays on this
								// page.
								Toast.makeText(
										StoreContentActivity.this,
										jsonObject.getString("message"),
										Toast.LENGTH_SHORT)
										.show();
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

	// 动画效果
	public void startAni(float toY, float fromY) {
		AnimationSet set = new AnimationSet(true);
		// Y values are fractions of the bar's own height: 0 is its resting place and 1 is one full
		// height down, e.g. startAni(1, 0) moves it from 0 to 1 to hide it. Note the parameter
		// order is (toY, fromY).
		Animation translate1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		translate1.setDuration(500);
		translate1.setFillAfter(true);
		bottomRelative.startAnimation(translate1);
	}

	public void setPrice(List<GoodsModel> goodModels) {
		// The passed list may hold items with quantity 0; they add nothing to the total and are
		// left out of the cart.
		shoppingCarGoodsModels.clear();
		allPrice = 0;
		BigDecimal total = new BigDecimal("0.0");
		int goodCount =0;

		for (GoodsModel goodModel : goodModels) {

			// 累加总价
			total = total.add(
					new BigDecimal(goodModel.price + "").multiply(new BigDecimal(goodModel.num + ""))
					);
			
			goodCount += goodModel.num;

			if (goodModel.num > 0) {
				shoppingCarGoodsModels.add(goodModel);
			}

		}
		allPrice = total.floatValue();
		goodsclassly_goodsnumber.setText(goodCount+"");
		// An empty cart, or one whose items are all priced 0, hides submit and leaves disPrice
		// unchanged.
		if (allPrice == 0) {
			price.setText("购物车还是空的");
			submit.setVisibility(View.GONE);
		} else {
			// With the flag "1" the fee is added only below the threshold, e.g. threshold 30, fee
			// 5: goods 25 show ￥30.0, goods 30 show ￥30.0 with no fee. Otherwise the fee is always
			// added.
			if ("1".equals(is_set_free_shipping)) {
				if (allPrice < Float.valueOf(free_shipping_money)) {
					allPrice = allPrice
							+ Float.valueOf(intent
									.getStringExtra("delivery_fee"));
				}

			} else {
				allPrice = allPrice
						+ Float.valueOf(intent.getStringExtra("delivery_fee"));
			}
			price.setText("￥" + allPrice);

			submit.setVisibility(View.VISIBLE);

			// Gap to the shop's minimum order, counting the goods alone and rounded to two
			// decimals, e.g. minimum 20 and goods 12.5 give 7.5, shown as "还差7.5元".
			disPrice = lowest_price - total.floatValue();
			// Math.round works on hundredths, e.g. 7.499 becomes 749.9, rounds to 750 and gives
			// 7.5.
			disPrice = Math.round(disPrice * 100) / 100f;
			// Submit only takes clicks once the goods reach the minimum; otherwise its listener
			// is removed and it turns grey.
			if (disPrice <= 0) {
				submit.setBackgroundColor(getResources().getColor(R.color.yellow));
				submit.setOnClickListener(this);
				submit.setText("选好了");
			} else {
				submit.setBackgroundColor(getResources().getColor(R.color.gray_text));
				submit.setOnClickListener(null);
				submit.setText("还差" + disPrice + "元");
			}

		}

	}

	public String is_set_free() {
		return is_set_free_shipping;
	}

	public float getDisPrice() {
		return disPrice;// 差几元
	}

	// 展示购物车弹出框
	public void showDiglog(final int type) {
		// Opens only when the cart list is non-empty, though its items may have dropped to
		// quantity 0 through the dialog buttons.
		if (shoppingCarGoodsModels.size() > 0) {
			shoppingCarAlert.show();
			WindowManager.LayoutParams lp = shoppingCarAlert.getWindow().getAttributes();
			// Makes the dialog as wide as the screen width stored in CommonConfig.
			lp.width = CommonConfig.screenW;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			shoppingCarAlert.getWindow().setAttributes(lp);
			shoppingCarAlert.setContentView(R.layout.shoppingcar_alert);
			shoppingCarAlert.setCanceledOnTouchOutside(true);
			shoppingCarAlert.getWindow().setBackgroundDrawableResource(
					R.drawable.alert);
			shoppingCarAlert.findViewById(R.id.alert).setOnClickListener(this);
			shoppingCarAlert.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			shopCarRelative = (RelativeLayout) shoppingCarAlert
					.findViewById(R.id.alert);
			shoppingCarListView = (ListView) shoppingCarAlert
					.findViewById(R.id.goodList);
			animation = AnimationUtils.loadAnimation(this, R.anim.shoppingcar);
			shoppingCarGoodsListAdapter = new ShoppingCarGoodsListAdapter(this,
					shoppingCarGoodsModels);
			// headView reuses one cached header view and re-binds its clear button for this type.
			shoppingCarListView.addHeaderView(headView(type));
			shoppingCarListView.setAdapter(shoppingCarGoodsListAdapter);
			// Each list row carries its GoodsModel as the view tag; quantities change in place and
			// the total is not recomputed in this method.
			shoppingCarGoodsListAdapter.addClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GoodsModel goodsModel = (GoodsModel) v.getTag();
					goodsModel.num++;
					shoppingCarGoodsListAdapter.isChangeImage = true;
					shoppingCarGoodsListAdapter.notifyDataSetChanged();
					storeGoodsFragment.refresh();
					if(checkShopppincar()){
						shoppingCarAlert.dismiss();
					}
					if (type == 1) {
						storeGoodsFragment.addOne(goodsModel);
					}
				}
			};

			shoppingCarGoodsListAdapter.delClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodsModel goodsModel = (GoodsModel) v.getTag();
					// A quantity never goes below zero; when the last item reaches zero the dialog
					// closes.
					if (goodsModel.num > 0) {
						goodsModel.num--;
						shoppingCarGoodsListAdapter.isChangeImage = true;
						shoppingCarGoodsListAdapter.notifyDataSetChanged();
						storeGoodsFragment.refresh();
						if(checkShopppincar()){
							shoppingCarAlert.dismiss();
						}
					}
					// Type 1 forwards the click to the fragment even when the quantity was already
					// zero.
					if (type == 1) {
						storeGoodsFragment.deleteOne(goodsModel);
					}
				}
			};
			shoppingCarGoodsListAdapter.notifyDataSetChanged();
			shopCarRelative.startAnimation(animation);
		}
	}

	// 购物车头部
	public View headView(final int type) {
		LayoutInflater inf = LayoutInflater.from(this);
		// Inflated once and reused on later calls.
		if (headView == null) {
			headView = inf.inflate(R.layout.shopcar_title, null, false);

		}
		// The listener is replaced on every call, so the latest type applies; clearing zeroes
		// every cart quantity, and type 1 also clears the fragment's data.
		headView.findViewById(R.id.empty_relative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < shoppingCarGoodsModels.size(); i++) {
					shoppingCarGoodsModels.get(i).num = 0;
				}
				if (type == 1) {
					storeGoodsFragment.clearDatas();
				}
				storeGoodsFragment.refresh();
				shoppingCarAlert.dismiss();

			}
		});

		return headView;
	}

	/**
	 * Null-checked so it can be called whenever the dialog is set; it is created in onCreate.
	 */
	public void setDismiss() {
		if (shoppingCarAlert != null) {
			shoppingCarAlert.dismiss();
		}
	}
	/**
	 * Scans the whole list; true for an empty list or when every quantity is zero.
	 */
	private boolean checkShopppincar() {
		boolean isEmpty = true;
		for (GoodsModel goodsModel : shoppingCarGoodsModels) {
			if (goodsModel.num > 0) {
				isEmpty = false;
			}
		}
		return isEmpty;
	}

	@Override
	public void onBackPressed() {
		// Saves the cart before the default back handling finishes the activity.
		saveData();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * Receives the "submit_success" action registered in onCreate and resets the cart shown on
	 * this page; the saved rows are only rewritten by saveData.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same reset as the cart header's clear button, but the fragment's data is always
			// cleared as well.
			for (int i = 0; i < shoppingCarGoodsModels.size(); i++) {
				shoppingCarGoodsModels.get(i).num = 0;
			}
			storeGoodsFragment.clearDatas();
			storeGoodsFragment.refresh();
		}
	}
}
