/*
 * Shows one store's goods as two linked lists, a category list and a flat goods list, and lets the
 * user change quantities in a cart. The shop id, minimum order amount and delivery fee come from
 * the host activity's intent. getGoods fetches the catalogue and copies any quantities saved in
 * the local database for this shop. Both adapters, the cart total and the detail popup share the
 * goodsModels list, and each of them addresses a goods item by its index in that list. The load
 * runs in onCreate, but its success callback uses the list views that are only looked up in
 * onActivityCreated.
 */
package com.dralezo.qinlaile.activity.onlinestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.adapter.GoodsClasslyAdapter;
import com.dralezo.qinlaile.activity.adapter.GoodsListAdapter;
import com.dralezo.qinlaile.activity.adapter.HomeAdapter;
import com.dralezo.qinlaile.activity.bean.GoodTypeModel;
import com.dralezo.qinlaile.activity.bean.GoodsModel;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.CustomService;
import com.dralezo.qinlaile.activity.util.DisplayUtil;
import com.dralezo.qinlaile.activity.util.IsLoginUtil;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the popup's cart buttons and as the item-click listener for the
 * goods list, so one onClick switches on the view id.
 */
public class StoreGoodsFragment extends Fragment implements OnClickListener,OnItemClickListener {

	private Intent intent;
	private LinearLayout goodsDetailLin;

	// 商品分类商品数量
	private TextView goodsclassly_goodsnumber;

	private LinearLayout zhishiq;
	// 商家信息
	public float lowest_price;
	/**
	 * Delivery fee parsed from the intent; setPrice adds it to the shown total unless the
	 * free-shipping threshold is met.
	 */
	private float de_fee;

	// 当前商品信息
	private GoodsModel  oneGoods;
	private TextView goods_name;// 商品名称
	RatingBar goods_star;// 商品评分
	TextView goods_price;// 商品价格
	TextView goods_num;// 当前商品份数/月售
	TextView goods_number;
	TextView goods_detail_add;// 出单钟
	LinearLayout goods_tags;// 商品标签集合
	private WebView goods_des;// 图文详情
	private RelativeLayout con;// viewpaper容器

	private RelativeLayout tagRela;

	// 图片滚动器
	private ViewPager mHomeViewPager;
	private List<ImageView> adsLists;
	private List<ImageView> dianList;


	/**
	 * Height of the image pager as a percentage of screen width, taken from the first image's h
	 * and w in the detail response.
	 */
	private float bizhi;

	// 数据操作类
	private List<GoodsModel> myList;

	//购物车控件
	private TextView submit;//提交分类
	private ImageView shoppingcar;//购物车图标
	private TextView price;
	private TextView topTitle;
	private ImageView goodDetailDeleteImg;//商品详情页删除图标
	private TextView goodDetailNumText;//商品详情页数量显示
	private TextView peisongpriceText;//配送费

	protected HomeAdapter adapter;
	/**
	 * Index into goodsModels of the goods shown in the popup; it is set by an image click or a
	 * list-item click and read by the popup's add and delete buttons.
	 */
	private Integer goodsPosition;

	private View popView;
	private PopupWindow mPopupWindow;

	/**
	 * Guards setTitleEvent so the popup's view lookups and listeners are bound only on the first
	 * initPopupWindow call.
	 */
	private boolean isfrist;

	private  GoodsListAdapter mGoodsListAdapter;
	private  GoodsClasslyAdapter mClasslyAdapter;

	private List<GoodTypeModel> goodsClasslyList;

	private XUtilsImageLoader mImageLoader;

	private List<GoodsModel> goodsModels;
	/**
	 * Rebuilt by every setPrice call to hold only the goods whose num is above zero.
	 */
	ArrayList<GoodsModel> shoppingCarGoodsModels;

	private ListView classList;
	private ListView storeGoodsList;

	/**
	 * Set by a category click so the next idle scroll state does not reselect a category from the
	 * first visible row; the scroll handler resets it afterwards.
	 */
	private boolean isClick = false;
	private View view;
	private Context context;
	private Activity activity;

	int num =0;
	/**
	 * Passed unchanged to CustomService.checkqq when the customer-service view is clicked; nothing
	 * shown here reassigns it.
	 */
	String qq_num="null";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loads the saved goods for this shop with DbUtils before the catalogue request starts. If
		// the lookup throws, myList stays null and every goods starts with its default num.
		super.onCreate(savedInstanceState);

		activity = getActivity();
		context = activity.getApplicationContext();

		goodsClasslyList = new ArrayList<GoodTypeModel>();

		mImageLoader = MyApplication.getInstance().mImageLoader;

		dianList = new ArrayList<ImageView>();

		shoppingCarGoodsModels = new ArrayList<GoodsModel>();


		DbUtils myDUtils = null;
		intent = activity.getIntent();

		shopId = intent.getIntExtra("id", 0);

		try {
			myDUtils = DbUtils.create(activity);

			// shopId is compared as a string, hence shopId+"".
			myList = myDUtils.findAll(Selector.from(GoodsModel.class)
					.where("shopId", "=", shopId+""));

			if(myList != null ){
				int count = myList.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}


		// Float.valueOf throws if the extra is missing (NullPointerException) or not numeric
		// (NumberFormatException), so the intent must carry both prices as numeric strings.
		lowest_price = Float.valueOf(intent.getStringExtra("lowest_price"));
		de_fee = Float.valueOf(intent.getStringExtra("delivery_fee"));

		getGoods();
	}



	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.storegoodslist, container, false);
		return view;
	}

	/**
	 * Increments the goods at this goodsModels index, recounts every category's checkNum, has the
	 * host activity recompute the cart, then redraws both lists.
	 */
	public void addGoodsChange(int position){
		GoodsModel goodsModel = goodsModels.get(position);

		goodsModel.num ++;

		setCheckGoodsNum(position);

		((StoreContentActivity)activity).setPrice(goodsModels);

		mClasslyAdapter.notifyDataSetChanged();
		mGoodsListAdapter.notifyDataSetChanged();
	}


	/**
	 * Sums price×num for every goods using BigDecimal built from the float's string form. For
	 * example, 2.5×3 plus 4.0×1 gives 11.5. If the shared preference is_set_free_shipping is "1",
	 * de_fee is added only when the total is below free_shipping_money; a threshold of 20 and a
	 * fee of 3 give ¥14.5. Otherwise the fee is always added. The minimum-order check uses the
	 * total without the fee.
	 */
	public void setPrice(List<GoodsModel> goodModels){

		shoppingCarGoodsModels.clear();

		//计算总价
		BigDecimal total = new BigDecimal("0.0");

		//商品多少
		int goodCount = 0;

		for(GoodsModel goodModel : goodModels){
			total = total.add(

					new BigDecimal(goodModel.price+"").multiply(new BigDecimal(goodModel.num+"")));

			goodCount = goodCount + goodModel.num;

			if(goodModel.num > 0){
				shoppingCarGoodsModels.add(goodModel);
			}

		}

		float allPrice = total.floatValue();

		//循环完毕得到总价
		if(goodsclassly_goodsnumber != null){
			goodsclassly_goodsnumber.setText(goodCount + "");
		}

		// Zero means no goods are in the cart (or every chosen goods is priced 0). The submit bar
		// is hidden and the host is asked to dismiss.
		if (allPrice == 0) {

			price.setText("购物车还是空的");
			submit.setVisibility(View.GONE);

			((StoreContentActivity)activity).setDismiss();
		} else {


			if ("1".equals(SHPUtils.getParame(activity, "is_set_free_shipping"))) {
				// 判断是否满足免配送费金额
				if (allPrice < Float.valueOf(SHPUtils.getParame(activity, "free_shipping_money"))) {

					allPrice += de_fee;// 不满足最底配送费

				}
			} else {// 不免费配送（包含配送费）
				allPrice += de_fee;
			}

			price.setText("￥" + allPrice);
			submit.setVisibility(View.VISIBLE);

			// With lowest_price 15 and a total of 11.5, the shortfall is 3.5. The button turns
			// gray with no listener and reads 还差3.5元. At zero or below it turns yellow and becomes
			// clickable.
			float disPrice = lowest_price - total.floatValue();

			// Rounds to two decimals: 3.456 → 345.6 → 346 → 3.46.
			disPrice = Math.round(disPrice * 100) / 100f;   //保留两位小数点

			if (disPrice <= 0) {

				submit.setBackgroundColor(getResources().getColor(
						R.color.yellow));
				submit.setOnClickListener(this);
				submit.setText("选好了");
			} else {

				submit.setBackgroundColor(getResources().getColor(
						R.color.gray_text));
				submit.setOnClickListener(null);
				submit.setText("还差"+disPrice+"元");
			}



		}
	}
	/**
	 * Decrements the goods at this index and recounts the categories. Unlike addGoodsChange, it
	 * redraws the adapters before asking the host to recompute the cart.
	 */
	public void deleteGoodsChange(int position){
	   GoodsModel goodsModel = goodsModels.get(position);
		goodsModel.num --;
		setCheckGoodsNum(position);
		mClasslyAdapter.notifyDataSetChanged();
		mGoodsListAdapter.notifyDataSetChanged();
		((StoreContentActivity)activity).setPrice(goodsModels);
	}


	/**
	 * Expects data to be an array of categories, each with type_name and productLists. Categories
	 * with no products are left out of goodsClasslyList, and their products are appended to
	 * goodsModels in order. As a result, each category's goodsNum matches its run of rows in the
	 * flat goods list, which the category click relies on.
	 */
	public void getGoods(){

		ConnectUtil util = new ConnectUtil();
		util.showProgressDialog(activity, "正在加载", 0);
		Map<String, String> paramsMap = new HashMap<String, String>();

		//加载数据
		util.toConntectServer(HttpRequest.HttpMethod.POST, "App/productList.html?shop_id=" + shopId,
				activity, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						JSONObject json = null;
						try {
							json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 10000) {



								JSONArray jsonArray = json.getJSONArray("data");

								// goodsModels is replaced on each successful response, while
								// goodsClasslyList keeps the entries it already has.
								goodsModels = new ArrayList<GoodsModel>();

								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject menuData = jsonArray.getJSONObject(i);
									GoodTypeModel goodTypeModel = new GoodTypeModel();
									goodTypeModel.name = menuData.getString("type_name");
									goodTypeModel.checkNum = 0;

									if (i==0){
										goodTypeModel.isChecked=true;
									}else {
										goodTypeModel.isChecked=false;
									}

									JSONArray goodArray = menuData.getJSONArray("productLists");
									if (goodArray == null || goodArray.length() <= 0) {
										continue;
									}
									goodTypeModel.goodsNum = goodArray.length();

									goodsClasslyList.add(goodTypeModel);

									for (int j = 0; j < goodArray.length(); j ++) {

										JSONObject goodData = goodArray.getJSONObject(j);
										//先判断是否为数据库已有的商品
										GoodsModel goodsModel = new GoodsModel();
										goodsModel.goodsId = goodData.getString("id");
										goodsModel.shopId = shopId + "";

										// Carries over the saved quantity for the same goodsId;
										// the first matching saved record wins.
										if(myList != null && myList.size() > 0 ){
											for(GoodsModel myMode : myList){
												if(goodsModel.goodsId != null && goodsModel.goodsId.equals(myMode.goodsId)){
													goodsModel.num = myMode.num;
													break;
												}
											}
										}

										goodsModel.product_name = goodData.getString("product_name");

										goodsModel.price = Float.parseFloat(goodData.getString("price"));

										goodsModel.pic = goodData.getString("pic");
										goodsModel.unit = goodData.getString("unit");

										//是否为第一个，判断第一个可作为项目头
										if(j == 0){
											goodsModel.isFrist = true;
										}

										goodsModel.titleName = menuData.getString("type_name");

										goodsModels.add(goodsModel);
									}
								}


								// The adapter and its add listener are created only once. The
								// image and delete listeners are assigned again on every response.
								// Each button's tag holds the row's index in goodsModels.
								if(mGoodsListAdapter == null){
									mGoodsListAdapter = new GoodsListAdapter(activity,goodsModels);
									mGoodsListAdapter.addClickListener = new OnClickListener() {
										@Override
										public void onClick(View v) {
											mGoodsListAdapter.isChangeImage = false;
											addGoodsChange(Integer.valueOf(v.getTag().toString()));
										}
									};
								}

								mGoodsListAdapter.imgClickListener = new OnClickListener() {

									@Override
									public void onClick(View v) {
										goodsPosition = Integer.valueOf(v.getTag().toString());

										oneGoods = goodsModels.get(goodsPosition);
										initPopupWindow();
										mPopupWindow.showAtLocation((View) activity.findViewById(R.id.store_root), Gravity.BOTTOM, 0, 0);
									}
								};

								mGoodsListAdapter.delClickListener = new OnClickListener() {

									@Override
									public void onClick(View v) {
										mGoodsListAdapter.isChangeImage = false;
										deleteGoodsChange(Integer.valueOf(v.getTag().toString()));
									}
								};


								storeGoodsList.setAdapter(mGoodsListAdapter);

								if (mClasslyAdapter == null) {
									mClasslyAdapter = new GoodsClasslyAdapter(context, goodsClasslyList);

									// Jumps the goods list to the first row of the clicked
									// category by summing goodsNum over the earlier categories.
									// With categories of 3, 5 and 2 goods, clicking index 2
									// selects row 8.
									mClasslyAdapter.onClickListener = new OnClickListener() {


										@Override
										public void onClick(View v) {

											int position = Integer.parseInt(v.getTag().toString());

											int selectNum = 0;

											isClick = true;

											for (int i = 0; i < goodsClasslyList.size(); i++) {
												GoodTypeModel goodTypeModel = goodsClasslyList.get(i);
												if (i < position) {
													selectNum += goodTypeModel.goodsNum;
												}
												goodTypeModel.isChecked = false;
											}

											mGoodsListAdapter.isChangeImage = true;
											mGoodsListAdapter.setData(goodsModels);

											goodsClasslyList.get(position).isChecked = true;
											mClasslyAdapter.notifyDataSetChanged();
											storeGoodsList.setSelection(selectNum);
										}
									};

									// When scrolling stops, this handler checks the category whose
									// name equals the titleName of the first visible goods row,
									// unless the scroll came from a category click.
									storeGoodsList.setOnScrollListener(new OnScrollListener() {



										@Override
										public void onScrollStateChanged(AbsListView view, int scrollState) {

											mGoodsListAdapter.isChangeImage = true;

											if (scrollState == SCROLL_STATE_IDLE) {
												if (!isClick) {
													for (int i = 0; i < goodsClasslyList.size(); i++) {
														GoodTypeModel goodTypeModel = goodsClasslyList.get(i);
														if (goodTypeModel.name.equals(((GoodsModel) mGoodsListAdapter.getItem(storeGoodsList.getFirstVisiblePosition())).titleName)) {
															goodTypeModel.isChecked = true;
														} else {
															goodTypeModel.isChecked = false;
														}
													}
													mClasslyAdapter.notifyDataSetChanged();
												}
												isClick = false;
											}
										}

										@Override
										public void onScroll(AbsListView view, int firstVisibleItem,
															 int visibleItemCount, int totalItemCount) {

										}

									});

								}
								classList.setAdapter(mClasslyAdapter);


								// Restores the per-category counts from the saved database
								// records, matched by their titleName.
								if(myList != null && myList.size() > 0 ){
									setCheckGoodsNum(myList);
									//刷新数据
									mClasslyAdapter.setData(goodsClasslyList);
								}

								util.progressDismiss();

							}
							else if (code == 10004) {
								util.progressDismiss();
								ToastUtil.mackToastLONG(json.getString("message"),context);
								activity.finish();
							}

						} catch (JSONException e) {
							util.progressDismiss();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						util.progressDismiss();
					}

				}, 0, "正在加载");

	}

	/**
	 * The popup view and window are created once and reused for every goods. The window height is
	 * the screen height minus the status bar. The caller must set oneGoods first, because the
	 * quantity, delete-icon state, title and detail request all read it.
	 */
	private void initPopupWindow() {

		if (popView == null ) {

			popView = LayoutInflater.from(activity).inflate(R.layout.goods_detail, null, false);
		}

		if(mPopupWindow == null ){

			mPopupWindow= new PopupWindow(popView,
					LayoutParams.MATCH_PARENT,CommonConfig.screenH - getStatusBarHeight(), false);

			// 设置PopupWindow外部区域是否可触摸，触摸后PopupWindow就会消失
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.AnimBottom);

		}


		if(!isfrist){
			setTitleEvent();
			isfrist = true;
		}

		//设置数量
		goodDetailNumText.setText(oneGoods.num + "");

		//判断评分
		String score = intent.getStringExtra("evaluate");
			if (score != null) {
				// Integer.valueOf needs a whole-number string here; a value such as "4.5" would
				// throw NumberFormatException.
				goods_star.setRating(Integer.valueOf(score));
			}

		if(oneGoods.num != 0){
				goodDetailDeleteImg.setVisibility(View.VISIBLE);
			}else{
				goodDetailDeleteImg.setVisibility(View.GONE);
			}

			goodDetailDeleteImg.setOnClickListener(this);
			peisongpriceText.setText("配送费: "
					+ intent.getStringExtra("delivery_fee"));
			topTitle.setText(oneGoods.product_name);

			// Refreshes the popup's own cart bar, whose price and submit views setTitleEvent
			// bound.
			setPrice(goodsModels);

			toGetGoodsDetailInfo(oneGoods.goodsId);//请求详情接口

	}

	/**
	 * 请求商品详情
	 */
	private void toGetGoodsDetailInfo(String id) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("goods_id", id);

		ConnectUtil connectUtil = new ConnectUtil();

		connectUtil.toConntectServer(HttpRequest.HttpMethod.POST, "App/productDetail.html",
				activity, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {

						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							String message = json.getString("message");
							if (code == 10000) {

								String month_num = json
										.getString("monthSellNum");

								// org.json returns the text "null" for a JSON null, so both that
								// and an empty value show 月售0份.
								if ("null".equals(month_num)
										|| month_num.isEmpty()
										|| month_num.length() == 0) {
									goods_num.setText("月售" + "0" + "份");
								} else {
									goods_num.setText("月售"
											+ json.getString("monthSellNum")
											+ "份");
								}

								adsLists = new ArrayList<ImageView>();
								JSONObject info = new JSONObject(json
										.getString("info"));
								String product_name = info
										.getString("product_name");// 商品名称
								String goods_context = info.getString("desc");// 图文详情
								String tags = info.getString("tags");// 商品标签
								if (!"null".equals(product_name)) {
									goods_name.setText(product_name);
								}
								goods_price
										.setText(oneGoods.price+"" + "/" + oneGoods.unit);
								if (!"null".equals(goods_context)) {
									goods_des.loadDataWithBaseURL(
											"about:blank", goods_context,
											"text/html", "utf-8", null);
								}
								//标签刷新之前得全部移除掉
								goods_tags.removeAllViews();

								if(!"".equals(info.getString("tags"))){
									tagRela.setVisibility(View.VISIBLE);
									// Each comma-separated tag becomes a green TextView with 2dp
									// padding (plus 5px horizontally) and an 8dp right margin.
									String[] img_tags = tags.split(",");

									for (int i = 0; i < img_tags.length; i++) {

										TextView tag_img = new TextView(activity);

										int padding = DisplayUtil.dip2px(activity, 2);

										tag_img.setPadding(padding + 5,padding,padding + 5,padding);
										tag_img.setBackgroundResource(R.drawable.greed_kuang);
										tag_img.setText(img_tags[i]);
										tag_img.setGravity(Gravity.CENTER_HORIZONTAL);
										tag_img.setTextColor(Color.rgb(66, 192, 23));
										tag_img.setTextSize(12);
										LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
										int right = DisplayUtil
												.dip2px(activity, 8);
										layoutParams.setMargins(0, 0, right, 0);
										tag_img.setLayoutParams(layoutParams);
										goods_tags.addView(tag_img);
									}

								}else{
									tagRela.setVisibility(View.GONE);
								}
								String imgs = info.getString("images");
								// The image list is skipped when it is "[]" or "null". Indicator
								// images are made only when there is more than one image, so a
								// single image shows no indicator.
								if (!"[]".equals(imgs) && !"null".equals(imgs)) {
									JSONArray arr = info.getJSONArray("images");

									dianList.clear();
									for (int i = 0; i < arr.length(); i++) {
										JSONObject image = arr.getJSONObject(i);
										ImageView imageView = new ImageView(
												activity);
										String url = image.getString("src");

										// Each image's src is appended to a fixed host prefix and
										// loaded without blocking.
										mImageLoader.display(imageView,"http://www.storefront.example/"+ url, false);

										adsLists.add(imageView);
										if (arr.length() == 1) {

										} else {
											ImageView img = new ImageView(
													activity);
											dianList.add(img);
										}

										// 设置图片布局页比
										if (i == 0 && image.getInt("w") != 0) {
											int h = image.getInt("h") * 100;
											int w = image.getInt("w");
											bizhi = h / w;
										}
									}
								}

								// Values above 45 become 45 and values below 25 become 20, so only
								// 25–45 pass through unchanged. With screenW 1080 and bizhi 40,
								// the pager height is 432px.
								if (bizhi != 0) {
									if (bizhi > 45) {
										bizhi = 45;
									} else if (bizhi < 25) {
										bizhi = 20;
									}
									LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
											CommonConfig.screenW,
											(int) (CommonConfig.screenW * bizhi / 100));
									con.setLayoutParams(lp2);
									setDian(0, zhishiq);
								}

								// A new pager adapter is built from this response's images each
								// time, so the pager shows only the current goods.
								adapter = new HomeAdapter(adsLists);
								mHomeViewPager.setAdapter(adapter);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {

					}
				}, 0, "正在加载商品信息");
	}

	/**
	 * Binds the popup's views and listeners once. The home button finishes every activity in
	 * CommonConfig.activityList, then starts MainActivity from the fragment's activity field,
	 * because the loop's local variable is out of scope after the loop.
	 */
	public void setTitleEvent() {
		topTitle = (TextView) popView.findViewById(R.id.top_title);
		popView.findViewById(R.id.home_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						for (int i = 0; i < CommonConfig.activityList.size(); i++) {
							Activity activity = CommonConfig.activityList.get(i);
							activity.finish();
						}
						Intent intent = new Intent(activity, MainActivity.class);
						activity.startActivity(intent);
					}
				});
		popView.findViewById(R.id.left_back_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mPopupWindow.dismiss();
					}
				});

		goodDetailNumText = (TextView) popView.findViewById(R.id.onegoods_num);
		popView.findViewById(R.id.add_goods_icon).setOnClickListener(this);
		goodDetailDeleteImg = (ImageView) popView
				.findViewById(R.id.delect_goods_icon);


		zhishiq = (LinearLayout) popView.findViewById(R.id.zhishiqi);

		goods_name = (TextView) popView.findViewById(R.id.goods_name);

		goods_star = (RatingBar) popView.findViewById(R.id.goods_star);
		goods_price = (TextView) popView.findViewById(R.id.goods_price);
		goods_num = (TextView) popView.findViewById(R.id.goods_num);

		goods_number = (TextView) popView.findViewById(R.id.goods_number);
		goods_detail_add = (TextView) popView.findViewById(R.id.goods_detail_add);// 下单钟

		goods_tags = (LinearLayout) popView.findViewById(R.id.goods_tags);

		goods_des = (WebView) popView.findViewById(R.id.goods_des);
		setWebViewSetting();

		// Default pager height before any image dimensions arrive: with screenW 1080,
		// 1080×450/1337 = 363px.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				CommonConfig.screenW, CommonConfig.screenW * 450 / 1337);

		con = (RelativeLayout) popView.findViewById(R.id.viewpager_contanier);
		con.setLayoutParams(lp2);

		mHomeViewPager = (ViewPager) popView.findViewById(R.id.home_viewpager);


		mHomeViewPager.setOnPageChangeListener(new OnPageChangeListener() {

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

		tagRela = (RelativeLayout) popView.findViewById(R.id.tag_relative);

		price = (TextView) popView.findViewById(R.id.price);
		submit = (TextView) popView.findViewById(R.id.submit);

		shoppingcar = (ImageView) popView.findViewById(R.id.shoppingcar);
		peisongpriceText = (TextView) popView
				.findViewById(R.id.peisong_fei);

		shoppingcar.setOnClickListener(this);

		goodsclassly_goodsnumber = (TextView) popView.findViewById(R.id.goodsclassly_goodsnumber);

	}

	/**
	 * Enables JavaScript and sizes the description HTML to the view width with wide viewport,
	 * overview mode and single-column layout.
	 */
	public void setWebViewSetting() {
		goods_des.getSettings().setJavaScriptEnabled(true);
		goods_des.getSettings().setUseWideViewPort(true);
		goods_des.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		goods_des.getSettings().setLoadWithOverviewMode(true);
	}

	/**
	 * Rebuilds the indicator container from dianList, giving the image at position the choice_dian
	 * drawable and every other image unchoice_dian. An empty list leaves the container empty.
	 */
	public void setDian(int position, LinearLayout dianContanire) {
		dianContanire.removeAllViews();
		if (dianList.size() != 0) {
			ImageView img;
			for (int i = 0; i < dianList.size(); i++) {
				img = dianList.get(i);
				if (i == position) {
					img.setImageResource(R.drawable.choice_dian);
				} else {
					img.setImageResource(R.drawable.unchoice_dian);
				}
				dianContanire.addView(img);
			}
		}
	}

	String goods_id;
	private int shopId;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.kefu:
				CustomService.checkqq(activity, qq_num);
				break;

			case R.id.delect_goods_icon:
				// After the decrement, a quantity of zero or less hides the delete icon and shows
				// 0.
				deleteGoodsChange(goodsPosition);

				if(oneGoods.num <= 0 ){
					goodDetailDeleteImg.setVisibility(View.GONE);
					goodDetailNumText.setText("0");
				}else{
					goodDetailNumText.setText(oneGoods.num+"");
				}

				// deleteGoodsChange has already updated the host's cart, so this call refreshes
				// the popup's own price bar.
				setPrice(goodsModels);
				break;

			case R.id.add_goods_icon://添加份数
				addGoodsChange(goodsPosition);
				if(goodDetailDeleteImg.getVisibility() != 1){
					goodDetailDeleteImg.setVisibility(View.VISIBLE);
				}
				goodDetailNumText.setText(oneGoods.num+"");
				setPrice(goodsModels);

				break;
			case R.id.shoppingcar:
				((StoreContentActivity)activity).showDiglog(1);
				break;
			case R.id.submit:
				// submitData is reached only when IsLoginUtil.judeLogin returns true.
				if (IsLoginUtil.judeLogin(activity)) {
					((StoreContentActivity)activity).submitData();
				}

				break;

			default:
				break;
		}

	}

	/**
	 * 根据系统资源获取状态栏高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}



	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		classList = (ListView) view.findViewById(R.id.storegoodslist_classly);
		storeGoodsList = (ListView) view.findViewById(R.id.storegoodslist);
		storeGoodsList.setOnItemClickListener(this);

		goodsDetailLin = (LinearLayout) view.findViewById(R.id.goods_detail);

	}

	/**
	 * Resets every category's checkNum and sums num over the goodsModels entries whose titleName
	 * matches it. For example, goods in category A with nums 2 and 1 give A a checkNum of 3.
	 */
	public void setCheckGoodsNum(int position) {

		for (int i = 0; i < goodsClasslyList.size(); i++) {

			GoodTypeModel goodTypeModel = goodsClasslyList.get(i);

			goodTypeModel.checkNum = 0;

			for (GoodsModel goodModel : goodsModels) {
				if (goodModel.titleName.equals(goodTypeModel.name)) {
					goodTypeModel.checkNum += goodModel.num;
				}
			}
		}
	}

	/**
	 * Does the same recount over the given list; it is used with the saved database records at
	 * load time and with goodsModels in refresh.
	 */
	public void setCheckGoodsNum(List<GoodsModel> goodsModelLsit) {
		for(int i = 0; i < goodsClasslyList.size(); i++){

			GoodTypeModel goodTypeModel = goodsClasslyList.get(i);

			goodTypeModel.checkNum = 0;

			for(GoodsModel goodModel : goodsModelLsit){
				if(goodModel.titleName.equals(goodTypeModel.name)){
					goodTypeModel.checkNum += goodModel.num;
				}
			}

		}
	}

	/**
	 * Only redraws the popup from oneGoods.num as it stands; it does not change any quantity
	 * itself. The popup views must already be bound by a first initPopupWindow call.
	 */
	public void deleteOne(GoodsModel gm) {

		//更新详情页的数据与界面
		if(oneGoods.num == 0 ){
			goodDetailDeleteImg.setVisibility(View.GONE);
		}

		goodDetailNumText.setText(oneGoods.num + "");

		setPrice(goodsModels);
	}



	/**
	 * Like deleteOne, this only shows oneGoods.num and recomputes the popup's price bar.
	 */
	public void addOne(GoodsModel gmm) {

		goodDetailNumText.setText(oneGoods.num + "");

		setPrice(goodsModels);
	}

	/**
	 * 刷新数据
	 */
	public void refresh(){

		if(mClasslyAdapter!=null){
			mClasslyAdapter.notifyDataSetChanged();
			mGoodsListAdapter.notifyDataSetChanged();
			setCheckGoodsNum(goodsModels);

			((StoreContentActivity)activity).setPrice(goodsModels);
		}
	}

	/**
	 * Sets every goods quantity to zero. The popup views are updated only if the popup has been
	 * built at least once.
	 */
	public void clearDatas(){
		//先清除购物车商品

		for(int i = 1; i < shoppingCarGoodsModels.size(); i ++){

			GoodsModel goodsModel = shoppingCarGoodsModels.get(i);
			goodsModel.num = 0;

		}

		for (GoodsModel goods : goodsModels) {
			goods.num = 0;
		}

		if(goodDetailDeleteImg != null ){
			goodDetailDeleteImg.setVisibility(View.GONE);

			if(goodDetailNumText != null ){
				goodDetailNumText.setText("0");
			}

			setPrice(goodsModels);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if(CommonConfig.isOrderSubmit){
			if(goodsModels != null){
				for(GoodsModel goodModel : goodsModels){
					goodModel.num = 0;
				}
			}


			refresh();
			CommonConfig.isOrderSubmit = false;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		goodsPosition = position;

		oneGoods = goodsModels.get(goodsPosition);
		initPopupWindow();
		mPopupWindow.showAtLocation((View) activity.findViewById(R.id.store_root), Gravity.BOTTOM, 0, 0);
		// 商品详情页
	}
}
