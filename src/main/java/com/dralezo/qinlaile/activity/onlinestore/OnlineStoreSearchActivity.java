/*
 * Searches shops and products for the text passed in the launching intent and shows the results.
 * On creation it posts the search term and the stored coordinates to a product-search endpoint.
 * The JSON reply is parsed into shop and product model lists that feed two list views, and each
 * section is hidden when its array is empty. Tapping a row in either list opens
 * StoreContentActivity for that row's shop. Before the screen starts, the shop fields go in as
 * extras and the free-shipping and delivery-fee values are written to shared preferences.
 */
package com.dralezo.qinlaile.activity.onlinestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.OnlineStoreProductSearchAdapter;
import com.dralezo.qinlaile.activity.adapter.OnlineStoreShopSearchAdapter;
import com.dralezo.qinlaile.activity.bean.SearchProductModel;
import com.dralezo.qinlaile.activity.bean.SearchShopModel;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 店名称  商品
 */
public class OnlineStoreSearchActivity extends Activity {
	private Intent intent;
	private LinearLayout store_context;
	private LinearLayout item_context;
	private ListViewForScrollView store_list;
	private ListViewForScrollView item_list;
	private OnlineStoreShopSearchAdapter mShopStoreAdapter;
	private OnlineStoreProductSearchAdapter mProductStoreAdapter;
	/**
	 * Built anew from each successful reply. The shop click listener reads it by row position at
	 * tap time, so it must hold the same rows the adapter shows.
	 */
	private List<SearchShopModel> shop_list;
	/**
	 * Replaced by a freshly built list whenever the reply has products, and read by the product
	 * click listener by row position.
	 */
	private List<SearchProductModel> product_list;
	private TextView nodata;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinestore_search);
		InitTopView.initTop("搜索", this);
		intent = new Intent();
		// Starts empty so the product list is non-null before any reply arrives.
		product_list = new ArrayList<SearchProductModel>();
		// Views are looked up first because the search callback reads these fields.
		initView();

		getStore();
	}

	private void initView() {

		nodata = (TextView) findViewById(R.id.nodata);
		store_context = (LinearLayout) findViewById(R.id.store_context);
		item_context = (LinearLayout) findViewById(R.id.item_context);
		store_list = (ListViewForScrollView) findViewById(R.id.store_list);
		item_list = (ListViewForScrollView) findViewById(R.id.item_list);
	}

	public void getStore() {

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", "3");
		// getStringExtra returns null when the launching intent has no "searchText" extra, and
		// that null goes into the map as is.
		paramsMap.put("search_name", getIntent().getStringExtra("searchText"));
		// Coordinates are whatever SHPUtils has stored under the keys "lon" and "lat".
		paramsMap.put("longitude", SHPUtils.getParame(OnlineStoreSearchActivity.this,
				"lon"));
		paramsMap.put("latitude", SHPUtils.getParame(OnlineStoreSearchActivity.this,
				"lat"));
		ConnectUtil connectUtil = new ConnectUtil();
		// The reply is handled asynchronously in the callback below, so the screen is drawn before
		// any results appear.
		connectUtil.toConntectServer(HttpRequest.HttpMethod.POST,
				"App/productSearch.html", this, paramsMap,
				new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						JSONObject json;
						try {
							json = new JSONObject(result);

							// getInt throws JSONException when "code" is missing. The catch at the
							// end then skips all view updates.
							int code = json.getInt("code");
							// Only 10000 and 10007 change the screen. Any other code leaves the
							// views as they were.
							if (code == 10000) {
								JSONObject json_list = json.getJSONObject("list");
								// A missing "list" or "shop_list" throws and abandons the product
								// section too, since both are parsed in the same try.
								JSONArray shop_list_arr = json_list
										.getJSONArray("shop_list");
								if (shop_list_arr.length() > 0) {
									// The listener is attached before the list is built. That
									// works because it looks up shop_list only when a row is
									// tapped.
									store_list
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													SearchShopModel shopModel = shop_list
															.get(position);
													Intent intentTOStore = new Intent(
															OnlineStoreSearchActivity.this,
															StoreContentActivity.class);
													intentTOStore.putExtra("title",
															shopModel.getCompany_name());
													// shop_id is kept as text and parsed here. It must
													// be decimal integer text, or Integer.valueOf throws
													// NumberFormatException on tap.
													intentTOStore.putExtra("id",
															Integer.valueOf(shopModel.getShop_id()));
													intentTOStore.putExtra("delivery_fee",shopModel.getDelivery_fee());
													intentTOStore.putExtra("evaluate", shopModel.getScore());
													intentTOStore.putExtra("lowest_price",shopModel.getLowest_price());
													// The free-shipping values and the delivery fee go
													// into shared preferences too, and they are
													// written before startActivity.
													SHPUtils.saveParame(OnlineStoreSearchActivity.this, "is_set_free_shipping", shopModel.getIs_set_free_shipping());
													SHPUtils.saveParame(OnlineStoreSearchActivity.this, "free_shipping_money", shopModel.getFree_shipping_money());
													SHPUtils.saveParame(OnlineStoreSearchActivity.this, "delivery_fee", shopModel.getDelivery_fee());
													// The preference writes come before startActivity,
													// so the values are already stored when the next
													// screen starts.
													startActivity(intentTOStore);
												}
											});
									// 店
									store_context.setVisibility(View.VISIBLE);
									shop_list = new ArrayList<SearchShopModel>();
									// Each field is read with getString, so a missing key in any
									// element throws. Elements after that one are then never
									// added.
									for (int i = 0; i < shop_list_arr.length(); i++) {
										SearchShopModel ssm = new SearchShopModel();
										JSONObject msg = shop_list_arr
												.getJSONObject(i);
										ssm.setShop_id(msg.getString("shop_id"));
										ssm.setCompany_name(msg
												.getString("company_name"));
										ssm.setLogo(msg.getString("logo"));
										ssm.setDelivery_fee(msg
												.getString("delivery_fee"));
										ssm.setLowest_price(msg
												.getString("lowest_price"));
										ssm.setFree_shipping_money(msg
												.getString("free_shipping_money"));
										ssm.setScore(msg.getString("score"));
										ssm.setSales(msg.getString("sales"));
										ssm.setDistance(msg.getString("distance"));
										ssm.setIs_set_free_shipping(msg.getString("is_set_free_shipping"));
										shop_list.add(ssm);
									}
									// The adapter is created once with the first list and gets
									// later lists through setData.
									if (mShopStoreAdapter == null) {
										mShopStoreAdapter = new OnlineStoreShopSearchAdapter(
												OnlineStoreSearchActivity.this,
												shop_list);
										store_list
												.setAdapter(mShopStoreAdapter);
									} else {
										mShopStoreAdapter.setData(shop_list);
									}

								} else {
									// An empty shop array hides the whole shop section rather than
									// showing an empty list.
									store_context.setVisibility(View.GONE);
								}

								JSONArray product_list_arr = json_list
										.getJSONArray("product_list");
								// Products are parsed even when the shop array was empty, so
								// either section can appear alone.
								if (product_list_arr.length() > 0) {
									// 商品
									item_list
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													SearchProductModel productModel = product_list
															.get(position);
													Intent intentTOStore = new Intent(
															OnlineStoreSearchActivity.this,
															StoreContentActivity.class);
													// The title is the shop name, not the product name,
													// because the tap opens the product's shop page.
													intentTOStore.putExtra(
															"title", productModel.getShop_name());
													intentTOStore.putExtra(
															"id",
															Integer.valueOf(productModel
																	.getShop_id()));
													intentTOStore.putExtra("delivery_fee",productModel.getDelivery_fee());
													intentTOStore.putExtra("evaluate", productModel.getScore());
													intentTOStore.putExtra("lowest_price",productModel.getLowest_price());
													SHPUtils.saveParame(OnlineStoreSearchActivity.this, "is_set_free_shipping", productModel.getIs_set_free_shipping());
													SHPUtils.saveParame(OnlineStoreSearchActivity.this, "free_shipping_money", productModel.getFree_shipping_money());
													SHPUtils.saveParame(OnlineStoreSearchActivity.this, "delivery_fee", productModel.getDelivery_fee());
													startActivity(intentTOStore);
												}
											});
									// 详细
									item_context.setVisibility(View.VISIBLE);
									// A new list per reply replaces the initial empty one, and the
									// click listener reads it by position.
									product_list = new ArrayList<SearchProductModel>();
									for (int i = 0; i < product_list_arr.length(); i++) {
										SearchProductModel spm = new SearchProductModel();
										JSONObject msg = product_list_arr
												.getJSONObject(i);
										spm.setId(msg.getString("id"));
										spm.setShop_id(msg.getString("shop_id"));
										spm.setProduct_name(msg
												.getString("product_name"));
										spm.setPrice(msg.getString("price"));
										spm.setImages(msg.getString("images"));
										spm.setSales(msg.getString("sales"));
										spm.setShop_name(msg
												.getString("shop_name"));
										spm.setDelivery_fee(msg
												.getString("delivery_fee"));
										spm.setLowest_price(msg
												.getString("lowest_price"));
										spm.setFree_shipping_money(msg
												.getString("free_shipping_money"));
										spm.setScore(msg.getString("score"));
										spm.setIs_set_free_shipping(msg.getString("is_set_free_shipping"));
										product_list.add(spm);
									}
									// As with shops, the adapter is built once and then refreshed
									// with setData.
									if (mProductStoreAdapter == null) {
										mProductStoreAdapter = new OnlineStoreProductSearchAdapter(
												OnlineStoreSearchActivity.this,
												product_list);
										item_list
												.setAdapter(mProductStoreAdapter);
									} else {
										mProductStoreAdapter
												.setData(product_list);
									}
								} else {
									// An empty product array hides the product section.
									item_context.setVisibility(View.GONE);
								}

							} else if (code == 10007) {
								// Code 10007 shows the server's message text in the no-data view
								// and leaves both result sections untouched.
								TextView text = (TextView) findViewById(R.id.nodata);
								
								text.setVisibility(View.VISIBLE);
								text.setText(json.getString("message"));
							}

						} catch (JSONException e) {
							// A parse error only prints the trace. Anything already set earlier in
							// the parse stays visible.
							e.printStackTrace();
						}
					}

					// A failed request leaves the screen as it is, with no message shown.
					@Override
					public void onFailureCallBack(HttpException e, String result) {

					}
				} ,1, "正在加载");
	}

	@Override
	public void onBackPressed() {
		// finish is called before the default back handling, which also finishes this activity.
		finish();
		super.onBackPressed();
	}
}
