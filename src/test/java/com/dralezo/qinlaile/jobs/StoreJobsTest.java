/*
 * Drives the online store screens end to end under Robolectric, against a backend started
 * in-process through Host. The tests cover browsing shops by category from either tab, searching,
 * filling and reopening a cart, shop details, and submitting orders. Each test gets a fresh
 * backend in setUp and may edit its tables or swap a page handler before any activity is built.
 * The UI is then walked by clicking views inside adapter rows and following the intents that each
 * shadow activity records. The helpers chain MainActivity, the shop tab, StoreContentActivity and
 * OrderSubmitActivity, and Host.waitFor polls until asynchronous loads land before anything is
 * asserted.
 */
package com.dralezo.qinlaile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.LoginActivity;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.associator.ReceiptAddressActivity;
import com.dralezo.qinlaile.activity.associator.ding_dan.OrderActivity;
import com.dralezo.qinlaile.activity.onlinestore.OnlineStoreActivity;
import com.dralezo.qinlaile.activity.onlinestore.OnlineStoreSearchActivity;
import com.dralezo.qinlaile.activity.onlinestore.OrderSubmitActivity;
import com.dralezo.qinlaile.activity.onlinestore.ShopFragment;
import com.dralezo.qinlaile.activity.onlinestore.StoreContentActivity;
import com.dralezo.qinlaile.activity.onlinestore.StoreGoodsFragment;
import com.dralezo.qinlaile.activity.util.RoutePlanActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import server.Backend;
import server.Json;
import server.Page;

/** Issue 13: the online store and checkout (jobs J42–J46). */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	/**
	 * Reassigned before every test, so table edits such as coupon denominations or deleted
	 * addresses never leak into the next test.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Must run before any activity is built, since every screen loads its lists from this
		// backend as soon as setup() runs.
		backend = Host.startBackend();
	}

	@After
	public void settle() {
		// Runs after each test, whether it passed or failed.
		Host.settle();
	}

	// J42: tab 3, a category and its second level, a shop
	@Test
	public void browsesShopsByCategoryAndOpensAShop() throws Exception {
		MainActivity main = shopTab();
		ShopFragment shop = shopFragment(main);
		// The shop tab's list is already loaded by shopTab, so the count of 6 is the unfiltered
		// result.
		ListView shops = (ListView) shop.getView().findViewById(R.id.onlinestore_list);
		assertEquals(6, shops.getAdapter().getCount());
		ViewGroup strip = (ViewGroup) shop.getView().findViewById(R.id.lay);
		// Category buttons arrive asynchronously after the shop list, so the strip is polled
		// before its texts are read.
		assertTrue(Host.waitFor(() -> strip.getChildCount() > 0));
		assertEquals("[全部, 美食外卖, 生鲜果蔬, 超市便利, 鲜花蛋糕]", Host.visibleTexts(strip).toString());

		// Tapping a top category opens a popup whose view is held in the private field popView; it
		// is read by reflection because no public accessor is used here.
		childWithText(strip, "超市便利").performClick();
		ListView second = (ListView) ((View) field(shop, "popView")).findViewById(R.id.cate_list);
		// Each row prints as its visible texts in brackets followed by a newline, so this pins
		// both the order and the exact set of second-level entries.
		assertEquals("[全部]\n[日用百货]\n[粮油调味]\n", rowTexts(second));
		clickInRow(second, "粮油调味", R.id.homework_name);
		// Picking a second-level entry reloads the list asynchronously, narrowing 6 shops to the 1
		// in that subcategory.
		assertTrue(Host.waitFor(() -> shops.getAdapter().getCount() == 1));
		assertTrue(rowTexts(shops).contains("阳光便利店"));

		Intent open = clickRow(main, shops, "阳光便利店", R.id.content_layout);
		assertEquals(StoreContentActivity.class.getName(), open.getComponent().getClassName());
		// The extras carried to the store screen come from the tapped row's data; lowest_price is
		// kept as the string "20.00", not as a number.
		assertEquals(1, open.getIntExtra("id", 0));
		assertEquals("20.00", open.getStringExtra("lowest_price"));
	}

	// J42: the home tab's shop entry opens the store once the location stand-in has answered
	@Test
	public void browsesShopsFromTheHomeTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_shop_Rela).performClick();
		// The home entry only starts OnlineStoreActivity, so the test builds that activity itself
		// from the recorded intent.
		Intent open = shadowOf(main).getNextStartedActivity();
		OnlineStoreActivity online = Robolectric.buildActivity(OnlineStoreActivity.class, open).setup().get();
		ListView shops = (ListView) online.findViewById(R.id.onlinestore_list);
		// Both the adapter and the category strip fill in asynchronously on the new screen, so
		// each is polled separately.
		assertTrue(Host.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 6));
		assertTrue(Host.waitFor(() -> Host.visibleTexts(online.findViewById(R.id.lay)).contains("生鲜果蔬")));
	}

	// the shop tab, started empty: a category chosen later shows its shops
	@Test
	public void theShopTabStartedEmptyShowsACategoryChosenLater() throws Exception {
		// The first getPage answer is the empty code, so the tab opens with no shops and shows the
		// toast; every later request gets the normal data.
		answerTheNextShopListEmpty();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.shop).performClick();
		ShopFragment shop = shopFragment(main);
		ViewGroup strip = (ViewGroup) shop.getView().findViewById(R.id.lay);
		// The strip and the toast are polled together, because the category buttons still load
		// while the shop list answer is empty.
		assertTrue(Host.waitFor(() -> strip.getChildCount() > 0 && "该分类下暂无店铺".equals(ShadowToast.getTextOfLatestToast())));
		childWithText(strip, "超市便利").performClick();
		// The 全部 row of the second level must request that category's shops, not the empty first
		// answer again.
		clickInRow((ListView) ((View) field(shop, "popView")).findViewById(R.id.cate_list), "全部", R.id.homework_name);
		ListView shops = (ListView) shop.getView().findViewById(R.id.onlinestore_list);
		assertTrue(Host.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 1));
		assertEquals(StoreContentActivity.class.getName(), clickRow(main, shops, "阳光便利店", R.id.content_layout).getComponent().getClassName());
	}

	// the home tab's store screen, started empty: the 全部 row loads the category of the tab that opened it
	@Test
	public void theStoreScreenStartedEmptyShowsTheAllRowOfTheLastTab() throws Exception {
		answerTheNextShopListEmpty();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_shop_Rela).performClick();
		OnlineStoreActivity online = Robolectric.buildActivity(OnlineStoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup strip = (ViewGroup) online.findViewById(R.id.lay);
		assertTrue(Host.waitFor(() -> strip.getChildCount() > 0 && "该分类下暂无店铺".equals(ShadowToast.getTextOfLatestToast())));
		// Tapping two categories in turn makes the second one the last tab chosen; its 全部 row must
		// load the convenience-store category, which has one shop.
		childWithText(strip, "美食外卖").performClick();
		childWithText(strip, "超市便利").performClick();
		clickInRow((ListView) ((View) field(online, "popView")).findViewById(R.id.cate_list), "全部", R.id.homework_name);
		ListView shops = (ListView) online.findViewById(R.id.onlinestore_list);
		assertTrue(Host.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 1));
		assertEquals(StoreContentActivity.class.getName(), clickRow(online, shops, "阳光便利店", R.id.content_layout).getComponent().getClassName());
	}

	// J43
	@Test
	public void searchesShopsAndGoods() throws Exception {
		// Logged in first, because the checkout at the end of this test would otherwise start the
		// login screen instead of the order screen.
		Host.logIn();
		MainActivity main = shopTab();
		shopFragment(main).getView().findViewById(R.id.search).performClick();
		// The search box is an AlertDialog, reached through the latest dialog Robolectric has
		// recorded.
		AlertDialog bar = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) bar.findViewById(R.id.search_text)).setText("果");
		bar.findViewById(R.id.start_search).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		OnlineStoreSearchActivity result = Robolectric.buildActivity(OnlineStoreSearchActivity.class, search).setup().get();
		ListView stores = (ListView) result.findViewById(R.id.store_list);
		ListView goods = (ListView) result.findViewById(R.id.item_list);
		// The shop and goods results fill two lists independently; both adapters must exist before
		// counts are read.
		assertTrue(Host.waitFor(() -> stores.getAdapter() != null && goods.getAdapter() != null));
		assertEquals(1, stores.getAdapter().getCount());
		assertTrue(rowTexts(stores).contains("鲜果时光水果店"));
		// Goods rows show the goods name joined to its shop name with " - ".
		assertTrue(rowTexts(goods).contains("什锦果切盒 - 鲜果时光水果店"));

		// rowIndex matches by substring on the first row that fits, so the goods name must be
		// unique among the goods results.
		int row = rowIndex(goods, "满杯百香果");
		// performItemClick goes through the list's item click listener rather than a child view,
		// and is given a freshly built row for the index.
		goods.performItemClick(goods.getAdapter().getView(row, null, goods), row, 0);
		Intent open = shadowOf(result).getNextStartedActivity();
		assertEquals(StoreContentActivity.class.getName(), open.getComponent().getClassName());
		// A goods result opens its own shop, here id 4, not the shop found by the text search.
		assertEquals(4, open.getIntExtra("id", 0));
		assertEquals("一点甜奶茶", open.getStringExtra("title"));

		// the shop found, its goods chosen: the order shows this shop's delivery fee
		stores.performItemClick(stores.getAdapter().getView(0, null, stores), 0, 0);
		StoreContentActivity fruit = Robolectric.buildActivity(StoreContentActivity.class,
				shadowOf(result).getNextStartedActivity()).setup().get();
		ListView fruits = (ListView) fruit.findViewById(R.id.storegoodslist);
		assertTrue(Host.waitFor(() -> fruits.getAdapter() != null && fruits.getAdapter().getCount() > 0));
		clickInRow(fruits, "什锦果切盒", R.id.add_goods_icon);
		clickInRow(fruits, "什锦果切盒", R.id.add_goods_icon);
		// With 0 extra tissues, checkout only taps 选好了; the two fruit boxes added above must
		// already meet this shop's minimum.
		OrderSubmitActivity order = checkout(fruit, 0);
		assertEquals("￥4.00", ((TextView) order.findViewById(R.id.order_submit_peisongfei)).getText().toString());
	}

	@Test
	public void searchRefusesAnEmptyTextAndSaysWhenNothingIsFound() throws Exception {
		MainActivity main = shopTab();
		shopFragment(main).getView().findViewById(R.id.search).performClick();
		AlertDialog bar = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) bar.findViewById(R.id.search_text)).setText("  ");
		bar.findViewById(R.id.start_search).performClick();
		assertEquals("请输入店铺名称", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		((EditText) bar.findViewById(R.id.search_text)).setText("火箭");
		bar.findViewById(R.id.start_search).performClick();
		OnlineStoreSearchActivity result = Robolectric.buildActivity(OnlineStoreSearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TextView nodata = (TextView) result.findViewById(R.id.nodata);
		// The no-data view becomes visible only after the empty search answer has arrived, so it
		// is polled.
		assertTrue(Host.waitFor(() -> nodata.getVisibility() == View.VISIBLE));
		assertEquals("没有找到相关的店铺或商品", nodata.getText().toString());
	}

	// J44
	@Test
	public void fillsTheCartAndFindsItAgain() throws Exception {
		StoreContentActivity store = openShop("阳光便利店");
		ListView goods = (ListView) store.findViewById(R.id.storegoodslist);
		TextView price = bottomPrice(store);
		TextView submit = (TextView) store.findViewById(R.id.submit);
		// Before anything is added, the bar shows the empty-cart text instead of a price.
		assertEquals("购物车还是空的", price.getText().toString());
		assertEquals("[饮料]\n[日用百货]\n[粮油调味]\n", rowTexts((ListView) store.findViewById(R.id.storegoodslist_classly)));

		clickInRow(goods, "农夫山泉 550ml", R.id.add_goods_icon);
		// The bar adds the delivery fee until the free-shipping sum is reached: one water at 2.0
		// plus the fee of 5.0 gives 7.0, while the shortfall 20 − 2.0 = 18.0 ignores the fee.
		assertEquals("￥7.0", price.getText().toString());
		assertEquals("还差18.0元", submit.getText().toString());
		// While the goods are below the shop's minimum, submit carries no click listener, so
		// tapping it does nothing.
		assertFalse(submit.hasOnClickListeners());

		// the goods popup, from the goods' picture
		clickInRow(goods, "清风抽纸 3包装", R.id.store_img);
		View pop = (View) field(goodsFragment(store), "popView");
		// The popup's sales count loads after it opens, so it is polled before the tag texts are
		// read.
		assertTrue(Host.waitFor(() -> "月售210份".equals(((TextView) pop.findViewById(R.id.goods_num)).getText().toString())));
		assertTrue(Host.visibleTexts(pop.findViewById(R.id.goods_tags)).containsAll(Arrays.asList("实惠", "囤货")));
		pop.findViewById(R.id.add_goods_icon).performClick();
		pop.findViewById(R.id.add_goods_icon).performClick();
		assertEquals("2", ((TextView) pop.findViewById(R.id.onegoods_num)).getText().toString());
		// Two tissues at 12.9 each plus one water make 27.8, which clears the minimum of 20; with
		// the fee of 5.0 the bar shows 32.8.
		assertEquals("￥32.8", price.getText().toString());
		assertEquals("选好了", submit.getText().toString());
		assertTrue(submit.hasOnClickListeners());
		pop.findViewById(R.id.left_back_btn).performClick();

		// the cart dialog: one water less
		store.findViewById(R.id.shoppingcar).performClick();
		ListView cart = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.goodList);
		assertTrue(rowTexts(cart).contains("农夫山泉 550ml"));
		clickInRow(cart, "农夫山泉 550ml", R.id.delect_goods_icon);
		// Removing the water from the cart dialog gives 25.8 + 5.0 = 30.8, and the bar updates at
		// once without polling.
		assertEquals("￥30.8", price.getText().toString());

		store.findViewById(R.id.left_back_btn).performClick();
		// A fresh shop screen for the same shop must rebuild the cart, so the total and each goods
		// row's count outlive the closed activity.
		StoreContentActivity again = openShop("阳光便利店");
		assertEquals("￥30.8", bottomPrice(again).getText().toString());
		ListView goodsAgain = (ListView) again.findViewById(R.id.storegoodslist);
		assertEquals("2", ((TextView) goodsAgain.getAdapter().getView(rowIndex(goodsAgain, "清风抽纸 3包装"), null, goodsAgain)
				.findViewById(R.id.goods_number)).getText().toString());
	}

	@Test
	public void theDeliveryFeeFallsAwayFromTheFreeShippingSumInBarAndPopup() throws Exception {
		StoreContentActivity store = openShop("阳光便利店");
		ListView goods = (ListView) store.findViewById(R.id.storegoodslist);
		clickInRow(goods, "蓝月亮洗衣液 2kg", R.id.add_goods_icon);
		// 39.9 of detergent plus the fee of 5.0.
		assertEquals("￥44.9", bottomPrice(store).getText().toString());
		clickInRow(goods, "清风抽纸 3包装", R.id.store_img);
		View pop = (View) field(goodsFragment(store), "popView");
		assertEquals("￥44.9", ((TextView) pop.findViewById(R.id.price)).getText().toString());
		pop.findViewById(R.id.add_goods_icon).performClick();
		// 39.9 + 12.9 = 52.8 reaches the free-shipping sum, so the fee drops out rather than
		// giving 57.8; the popup's own price label must follow the same rule.
		assertEquals("￥52.8", bottomPrice(store).getText().toString());
		assertEquals("￥52.8", ((TextView) pop.findViewById(R.id.price)).getText().toString());
	}

	@Test
	public void goodsBelowTheMinimumStayShortOfItWithTheFeeAndAfterTheDetailTab() throws Exception {
		// Edits the backend row directly before the shop opens, so the popup reads the changed
		// image data.
		backend.find("products", "id", 3).getJSONArray("images").getJSONObject(0).put("w", 0);
		StoreContentActivity store = openShop("阳光便利店");
		ListView goods = (ListView) store.findViewById(R.id.storegoodslist);
		TextView submit = (TextView) store.findViewById(R.id.submit);
		clickInRow(goods, "农夫山泉 550ml", R.id.add_goods_icon);
		clickInRow(goods, "农夫山泉 550ml", R.id.add_goods_icon);
		// the goods popup, whose first picture reports no width
		clickInRow(goods, "清风抽纸 3包装", R.id.store_img);
		View pop = (View) field(goodsFragment(store), "popView");
		assertTrue(Host.waitFor(() -> "月售210份".equals(((TextView) pop.findViewById(R.id.goods_num)).getText().toString())));
		pop.findViewById(R.id.add_goods_icon).performClick();
		// goods 16.9 of the minimum 20, 21.9 with the delivery fee
		assertEquals("￥21.9", bottomPrice(store).getText().toString());
		TextView popSubmit = (TextView) pop.findViewById(R.id.submit);
		assertEquals("还差3.1元", popSubmit.getText().toString());
		assertFalse(popSubmit.hasOnClickListeners());
		pop.findViewById(R.id.left_back_btn).performClick();
		assertEquals("还差3.1元", submit.getText().toString());
		// Switching to the detail tab and back must not bring back submit's click listener while
		// the goods are still short.
		store.findViewById(R.id.storecontent_storedetail).performClick();
		store.findViewById(R.id.storecontent_goodsbtn).performClick();
		assertFalse(submit.hasOnClickListeners());
	}

	@Test
	public void leavingAShopLetsGoOfItsReceiver() throws Exception {
		MainActivity main = shopTab();
		ListView shops = (ListView) shopFragment(main).getView().findViewById(R.id.onlinestore_list);
		ActivityController<StoreContentActivity> shop = Robolectric.buildActivity(StoreContentActivity.class,
				clickRow(main, shops, "阳光便利店", R.id.content_layout)).setup();
		Intent done = new Intent("submit_success");
		// Opening the shop registers exactly one receiver for the submit_success action.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
		shop.get().findViewById(R.id.left_back_btn).performClick();
		// Only the full pause, stop and destroy cycle is expected to drop the receiver; the back
		// tap alone is not checked.
		shop.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
	}

	// J45
	@Test
	public void showsShopDetailsCallsAndRoutes() throws Exception {
		StoreContentActivity store = openShop("阳光便利店");
		store.findViewById(R.id.storecontent_storedetail).performClick();
		// Page 1 of the shop's pager is the detail fragment; its fields fill asynchronously, so
		// the shop name is polled first.
		View detail = ((FragmentPagerAdapter) ((ViewPager) store.findViewById(R.id.storecontent_viewpager)).getAdapter())
				.getItem(1).getView();
		assertTrue(Host.waitFor(() -> "阳光便利店".equals(((TextView) detail.findViewById(R.id.shangjia_name)).getText().toString())));
		assertTrue(Host.visibleTexts(detail).containsAll(Arrays.asList("5分", "营业时间: 00:00-23:59",
				"联系电话: 0755-26110001", "地        址: 深圳市南山区科技园路18号阳光花园北门")));

		detail.findViewById(R.id.propertyde_telephone_icon).performClick();
		Intent dial = shadowOf(store).getNextStartedActivity();
		// The phone icon starts a dial intent, not a direct call, with a tel: URI built from the
		// shop's number.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-26110001", dial.getData().toString());

		detail.findViewById(R.id.propertyde_loaction_icon).performClick();
		Intent route = shadowOf(store).getNextStartedActivity();
		assertEquals("深圳市南山区科技园路18号阳光花园北门", route.getStringExtra("endlocation"));
		// The geo query carries the address URI-encoded, matching what RoutePlanActivity is
		// expected to launch.
		Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode("深圳市南山区科技园路18号阳光花园北门")));
		ResolveInfo mapApp = new ResolveInfo();
		mapApp.activityInfo = new ActivityInfo();
		mapApp.activityInfo.packageName = "map.example";
		mapApp.activityInfo.name = "map.example.Map";
		// Without a resolver registered for this exact intent, the package manager would find no
		// map activity to start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(map, mapApp);
		RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, route).setup().get();
		// Only the data URI is compared, so the route screen may add flags or extras to its
		// intent.
		assertEquals(map.getData(), shadowOf(plan).getNextStartedActivity().getData());
	}

	// J46
	@Test
	public void submitsAnOrderThatWaitsUnpaid() throws Exception {
		Host.logIn();
		StoreContentActivity store = openShop("阳光便利店");
		clickInRow((ListView) store.findViewById(R.id.storegoodslist), "农夫山泉 550ml", R.id.add_goods_icon);
		// One water plus two tissues is 27.8, and 32.8 with the fee, the total listed on the order
		// screen.
		OrderSubmitActivity order = checkout(store, 2);
		assertTrue(Host.visibleTexts(order).containsAll(Arrays.asList("张明", "清风抽纸 3包装", "X2", "32.8")));

		order.findViewById(R.id.address_layout).performClick();
		// The address picker is started for a result, so the test builds it and then hands its
		// result back to the order screen by hand.
		Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
		ReceiptAddressActivity addresses = Robolectric.buildActivity(ReceiptAddressActivity.class, pick).setup().get();
		ListView list = (ListView) addresses.findViewById(R.id.receipt_list);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		// Row 1 picks the second of the two saved addresses, whose name then replaces the default
		// on the order screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		shadowOf(order).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("李芳", ((TextView) order.findViewById(R.id.name)).getText().toString());

		// ail_check picks the payment method saved as payment_id 2; kaiguan_icon switches the
		// coupon on, taking 10.0 off, so 32.8 becomes 22.8.
		order.findViewById(R.id.ail_check).performClick();
		order.findViewById(R.id.kaiguan_icon).performClick();
		assertEquals("22.8", ((TextView) ((View) order.findViewById(R.id.submit).getParent()).findViewById(R.id.price)).getText().toString());
		((EditText) order.findViewById(R.id.remarks)).setText("放门口");
		// Makes the payment app's package look installed, so submit goes on to the payment step,
		// which then reports failure.
		installAlipay();
		order.findViewById(R.id.submit).performClick();
		// After a failed payment the order screen finishes, and the order stays in status 1 with
		// the coupon already used.
		assertTrue(Host.waitFor(() -> order.isFinishing()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		JSONObject placed = lastOrder();
		assertEquals("1", placed.getString("status"));
		assertEquals("22.80", placed.getString("money"));
		assertEquals("李芳", placed.getString("name"));
		assertEquals("放门口", placed.getString("buyer_message"));
		assertEquals("2", placed.getString("payment_id"));
		assertEquals("1", backend.find("coupons", "id", 1).getString("is_used"));
		// Submitting the order empties the still-open shop's cart.
		assertEquals("购物车还是空的", bottomPrice(store).getText().toString());

		// The order screen itself starts the order list, whose first row must be the new order,
		// unpaid.
		Intent mine = shadowOf(order).getNextStartedActivity();
		OrderActivity my = Robolectric.buildActivity(OrderActivity.class, mine).setup().get();
		ListView orders = (ListView) my.findViewById(R.id.order_list);
		assertTrue(Host.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0));
		String first = Host.visibleTexts(orders.getAdapter().getView(0, null, orders)).toString();
		assertTrue(first, first.contains(placed.getString("order_sn")) && first.contains("待付款") && first.contains("清风抽纸 3包装"));
	}

	@Test
	public void orderingNeedsALogin() throws Exception {
		StoreContentActivity store = openShop("阳光便利店");
		ListView goods = (ListView) store.findViewById(R.id.storegoodslist);
		clickInRow(goods, "五常大米 5kg", R.id.add_goods_icon);
		// Without a login, submit starts the login screen and nothing else, so no order screen is
		// queued.
		store.findViewById(R.id.submit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(store).getNextStartedActivity());
	}

	@Test
	public void anOrderNeedsAPaymentAndAnAddress() throws Exception {
		Host.logIn();
		StoreContentActivity store = openShop("阳光便利店");
		OrderSubmitActivity order = checkout(store, 2);
		order.findViewById(R.id.ail_check).performClick();
		// ail_check toggles, so a second tap clears the payment choice again.
		order.findViewById(R.id.ail_check).performClick();
		order.findViewById(R.id.submit).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		JSONArray addresses = backend.table("addresses");
		// JSONArray.remove shifts the later entries down, so removing index 0 until empty clears
		// every saved address.
		while (addresses.length() > 0) {
			addresses.remove(0);
		}
		OrderSubmitActivity without = checkout(store, 0);
		// With no address the name field shows the add prompt, and submit refuses with a toast.
		assertEquals("添加收货地址", ((TextView) without.findViewById(R.id.name)).getText().toString());
		without.findViewById(R.id.submit).performClick();
		assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
		// The orders table still holds 8 rows after both refused submits.
		assertEquals(8, backend.table("orders").length());
	}

	@Test
	public void aCouponAboveTheGoodsStaysOffAndWithoutAlipayTheOrderWaits() throws Exception {
		// A coupon of 100 exceeds the 30.8 order, so the screen shows it as unusable and hides the
		// switch.
		backend.find("coupons", "id", 1).put("denomination", "100");
		Host.logIn();
		StoreContentActivity store = openShop("阳光便利店");
		OrderSubmitActivity order = checkout(store, 2);
		assertTrue(Host.waitFor(() -> order.findViewById(R.id.coupon_not_use).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, order.findViewById(R.id.kaiguan_icon).getVisibility());
		order.findViewById(R.id.ail_check).performClick();
		order.findViewById(R.id.submit).performClick();
		assertTrue(Host.waitFor(() -> order.isFinishing()));
		// With no payment app installed the order is still saved at the full 30.80, the coupon
		// stays unused, and the order list opens.
		assertEquals("请安装支付宝", ShadowToast.getTextOfLatestToast());
		assertEquals(OrderActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
		assertEquals("30.80", lastOrder().getString("money"));
		assertEquals("0", backend.find("coupons", "id", 1).getString("is_used"));
	}

	// ---- helpers

	/** Adds more tissues (the shop's minimum is 20), taps 选好了 and opens the order screen it starts. */
	private static OrderSubmitActivity checkout(StoreContentActivity store, int tissues) {
		ListView goods = (ListView) store.findViewById(R.id.storegoodslist);
		for (int i = 0; i < tissues; i++) {
			clickInRow(goods, "清风抽纸 3包装", R.id.add_goods_icon);
		}
		// Drains every queued start-for-result, so the intent read after submit is the order
		// screen's own.
		while (shadowOf(store).getNextStartedActivityForResult() != null) {
			// earlier starts (the shop itself) are not the order screen
		}
		store.findViewById(R.id.submit).performClick();
		// Submit may start the order screen asynchronously, so the queue is peeked, not popped,
		// until an entry appears.
		assertTrue(Host.waitFor(() -> shadowOf(store).peekNextStartedActivityForResult() != null));
		Intent confirm = shadowOf(store).getNextStartedActivityForResult().intent;
		OrderSubmitActivity order = Robolectric.buildActivity(OrderSubmitActivity.class, confirm).setup().get();
		// Returns once the coupon row shows, meaning the order screen has loaded its coupon data.
		Host.waitFor(() -> order.findViewById(R.id.coupon_rela).getVisibility() == View.VISIBLE);
		return order;
	}

	/** The backend's next shop list comes back empty (code 10007), later ones as stocked. */
	private void answerTheNextShopListEmpty() {
		// Keeps the existing handler so every request other than the first getPage is still
		// answered by it.
		Page shops = backend.page("shopCategoryList");
		AtomicBoolean empty = new AtomicBoolean(true);
		// getAndSet(false) returns true only on the first getPage call, so exactly one empty
		// answer is given; other acts never use up that one answer.
		backend.page("shopCategoryList", r -> "getPage".equals(r.act) && empty.getAndSet(false)
				? Json.code(10007, "该分类下暂无店铺") : shops.handle(r));
	}

	private JSONObject lastOrder() throws Exception {
		JSONArray orders = backend.table("orders");
		// The last row of the orders table is taken as the newest order; an empty table makes the
		// index −1 and throws.
		return orders.getJSONObject(orders.length() - 1);
	}

	private static TextView bottomPrice(StoreContentActivity store) {
		// Searched under bottom_relative, since the popup and the order screen reuse the same
		// price id.
		return (TextView) store.findViewById(R.id.bottom_relative).findViewById(R.id.price);
	}

	private static StoreGoodsFragment goodsFragment(StoreContentActivity store) {
		// Page 0 of the shop pager is the goods fragment whose private popView holds the goods
		// popup.
		return (StoreGoodsFragment) ((FragmentPagerAdapter) ((ViewPager) store.findViewById(R.id.storecontent_viewpager))
				.getAdapter()).getItem(0);
	}

	private static void installAlipay() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.eg.android.AlipayGphone";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** MainActivity with tab 3 (the shop) chosen and its shop list loaded. */
	private static MainActivity shopTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.shop).performClick();
		ListView shops = (ListView) shopFragment(main).getView().findViewById(R.id.onlinestore_list);
		assertTrue(Host.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0));
		return main;
	}

	private static ShopFragment shopFragment(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// Page 3 of the main pager is the shop tab.
		return (ShopFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
	}

	/** The shop tab's row for the shop, tapped; its goods loaded. */
	private static StoreContentActivity openShop(String name) {
		MainActivity main = shopTab();
		ListView shops = (ListView) shopFragment(main).getView().findViewById(R.id.onlinestore_list);
		Intent open = clickRow(main, shops, name, R.id.content_layout);
		StoreContentActivity store = Robolectric.buildActivity(StoreContentActivity.class, open).setup().get();
		ListView goods = (ListView) store.findViewById(R.id.storegoodslist);
		assertTrue(Host.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0));
		return store;
	}

	private static Intent clickRow(Activity from, ListView list, String text, int child) {
		clickInRow(list, text, child);
		return shadowOf(from).getNextStartedActivity();
	}

	private static void clickInRow(ListView list, String text, int child) {
		int i = rowIndex(list, text);
		// getView with a null convertView builds a new row, and clicking a child runs the
		// listeners bound while building it.
		list.getAdapter().getView(i, null, list).findViewById(child).performClick();
	}

	private static int rowIndex(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matching is by substring of the row's joined visible texts, and the first matching
			// row wins.
			if (Host.visibleTexts(list.getAdapter().getView(i, null, list)).toString().contains(text)) {
				return i;
			}
		}
		// The failure message lists every row's texts, so a missing or renamed row is visible in
		// the test report.
		throw new AssertionError("no row " + text + " in " + rowTexts(list));
	}

	private static String rowTexts(ListView list) {
		StringBuilder s = new StringBuilder();
		// A list with no adapter yet yields an empty string instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			s.append(Host.visibleTexts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return s.toString();
	}

	private static View childWithText(View parent, String text) {
		ViewGroup g = (ViewGroup) parent;
		// Only direct children are searched, and a child's text must equal the wanted text
		// exactly.
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c instanceof TextView && text.equals(((TextView) c).getText().toString())) {
				return c;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's runtime class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
