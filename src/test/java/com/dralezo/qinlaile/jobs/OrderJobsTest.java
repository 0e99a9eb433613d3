/*
 * Robolectric tests that drive the order screens as a resident does. Each test logs in through
 * Host, opens the member tab's order entry, and builds OrderActivity from the Intent MainActivity
 * started. It then clicks status tabs and rows and builds OrderDetailActivity from the Intent each
 * row starts. Robolectric records started activities instead of running them, so returnFrom passes
 * a detail screen's result back to the list, which then reloads. Tests read the backend's tables
 * to check what the app sent, and change tables or page handlers first to shape what it receives.
 */
package com.dralezo.qinlaile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.associator.ding_dan.OrderActivity;
import com.dralezo.qinlaile.activity.associator.ding_dan.OrderDetailActivity;
import com.dralezo.qinlaile.activity.onlinestore.OnlineStoreActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import server.Backend;
import server.Page;

/** Issue 14: the resident's shop orders, from the member tab's "my orders" (J47–J52). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/** The tab views of OrderActivity, in pager order. */
	private static final int[] TABS = { R.id.repair_all, R.id.repair_public, R.id.repair_personal,
			R.id.repair_fahuo, R.id.repair_over, R.id.repair_canle };

	/**
	 * Set in setUp before each test; order, addShippedOrder and the tests reach the served data
	 * through it.
	 */
	private Backend backend;
	/**
	 * Set only by openMyOrders and null until then, so tab, openRow and returnFrom need that call
	 * first.
	 */
	private OrderActivity orders;

	@Before
	public void setUp() throws Exception {
		backend = Host.startBackend();
	}

	/** Logs in, opens the member tab and its "my orders" entry: the order screen as the app starts it. */
	private OrderActivity openMyOrders() {
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.huiyuan).performClick();
		main.findViewById(R.id.my_order).performClick();
		// Robolectric records this Intent instead of launching it; after its target is checked,
		// OrderActivity is built from the same Intent so it gets whatever extras MainActivity put
		// in.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), started.getComponent().getClassName());
		orders = Robolectric.buildActivity(OrderActivity.class, started).setup().get();
		return orders;
	}

	/** Clicks the status tab and waits for its list; returns the list (rows loaded or the empty view shown). */
	private ListView tab(int index) {
		orders.findViewById(TABS[index]).performClick();
		ViewPager pager = (ViewPager) orders.findViewById(R.id.myrepair_viewpager);
		// The page comes from the adapter's item at the same index as the tab, so TABS order must
		// match the pager's page order.
		final View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
		final ListView list = (ListView) page.findViewById(R.id.order_list);
		// the no-data text shows from the start, so an empty tab is known only by waiting it out
		Host.waitFor(() -> list.getAdapter().getCount() > 0);
		// waitFor's result is not asserted, so an empty tab returns once the wait gives up and
		// callers check the count themselves.
		return list;
	}

	/** Pulls the list's refresh view down and lets go, as a finger does: the list reloads page 1. */
	private static void pullDown(ListView list) {
		// Events go to the list's parent, the pull-to-refresh container, not to the list itself.
		View pull = (View) list.getParent();
		long t = android.os.SystemClock.uptimeMillis();
		// Down, two moves and up, 10 ms apart from one start time: the finger goes from y 100 to
		// 400, a 300 px drag downward at x 10.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Scrolls to the list's end, drags its refresh view up and lets go; waits until that load ends. */
	private static void pullUp(ListView list) {
		// Selecting the last row and idling the main looper lays the list out at its end before
		// the drag starts.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View pull = (View) list.getParent();
		long t = android.os.SystemClock.uptimeMillis();
		// Mirror of pullDown: from y 500 up to 100, a 400 px drag upward.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 100, 0));
		// The load counts as ended once the container has scrolled back to 0.
		Host.waitFor(() -> pull.getScrollY() == 0);
	}

	private static String rowText(ListView list, int pos) {
		// A fresh row from getView, not the one on screen; List.toString joins its texts so checks
		// can match substrings such as an order number.
		return Host.visibleTexts(list.getAdapter().getView(pos, null, list)).toString();
	}

	/** Clicks the row and builds the detail screen from the Intent the list starts; waits for its content. */
	private OrderDetailActivity openRow(ListView list, int pos) {
		// pos is passed as both position and row id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// peek leaves the request queued so returnFrom can later take it and pair the detail's
		// result with it.
		ShadowActivity.IntentForResult started = shadowOf(orders).peekNextStartedActivityForResult();
		assertEquals(OrderDetailActivity.class.getName(), started.intent.getComponent().getClassName());
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started.intent)
				.setup().get();
		// Content counts as loaded once the status name view exists and has text.
		Host.waitFor(() -> detail.findViewById(R.id.orders_detail_statuname) != null
				&& ((TextView) detail.findViewById(R.id.orders_detail_statuname)).getText().length() > 0);
		return detail;
	}

	/** Hands the detail screen's result back to the order list, as the system does when it closes. */
	private void returnFrom(OrderDetailActivity detail) {
		// Consumes the request openRow peeked, so each returnFrom needs its own openRow first.
		ShadowActivity.IntentForResult started = shadowOf(orders).getNextStartedActivityForResult();
		ShadowActivity shadowDetail = shadowOf(detail);
		// The list gets the detail's result code and Intent as if the detail had finished.
		shadowOf(orders).receiveResult(started.intent, shadowDetail.getResultCode(), shadowDetail.getResultIntent());
	}

	private JSONObject order(int id) {
		return backend.find("orders", "id", id);
	}

	/** Adds an order awaiting receipt (a copy of order 4) placed at the given time; returns its number. */
	private String addShippedOrder(long addTime) throws Exception {
		int id = backend.nextId("orders");
		// A fixed prefix plus 100000 + id; for example id 9 gives 20261101100009.
		String sn = "20261101" + (100000 + id);
		// Reparsing order 4 from its string makes a separate object, so the new id, number and
		// time leave order 4 unchanged.
		backend.table("orders").put(new JSONObject(order(4).toString()).put("id", id).put("order_sn", sn)
				.put("add_time", addTime));
		return sn;
	}

	private static String shown(Activity a) {
		return Host.visibleTexts(a).toString();
	}

	private boolean waitForToast(String text) {
		// Only the latest toast is compared; the result is waitFor's, true once it matches.
		return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@After
	public void settle() {
		Host.settle();
	}

	// ---- J47

	@Test
	public void viewsOrdersByStatusAndOpensOne() {
		openMyOrders();
		ListView all = tab(0);
		// All holds the 8 seeded orders; row 0 is the one numbered ...100008, awaiting payment.
		assertEquals(8, all.getAdapter().getCount());
		assertTrue(rowText(all, 0), rowText(all, 0).contains("订单号 : 20261208100008"));
		assertTrue(rowText(all, 0).contains("待付款"));

		// Tab 3 holds the 2 orders awaiting receipt, order 5 listed before order 4.
		ListView shipped = tab(3);
		assertEquals(2, shipped.getAdapter().getCount());
		assertTrue(rowText(shipped, 0).contains("20261205100005"));
		assertTrue(rowText(shipped, 1).contains("20261204100004"));

		// Row 1 is order 4; its detail shows status, number, address, total and the buyer's note.
		OrderDetailActivity detail = openRow(shipped, 1);
		String shown = shown(detail);
		assertTrue(shown, shown.contains("待收货"));
		assertTrue(shown.contains("订单号:  20261204100004"));
		assertTrue(shown.contains("收货地址: 广东省 深圳市 南山区阳光花园3栋2单元501"));
		assertTrue(shown.contains("￥51.50"));
		assertTrue(shown.contains("请尽快配送"));
	}

	// ---- J48

	@Test
	public void payingAnUnpaidOrderShowsThatItWasNotPaid() {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		// With a package of that name installed in the shadow package manager, a lookup of that
		// package succeeds.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
		openMyOrders();
		// Tab 1 lists orders awaiting payment; row 0 is order 8, total 69.00.
		OrderDetailActivity detail = openRow(tab(1), 0);
		assertTrue(shown(detail).contains("￥69.00"));

		// Paying before a method is chosen only toasts a prompt to choose one.
		detail.findViewById(R.id.order_detail_topay).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.zhifubao_choice_btn).performClick();
		detail.findViewById(R.id.order_detail_topay).performClick();
		// The order is not marked paid: the screen toasts a failure and closes, the attempt is
		// logged, and the status stays 1.
		assertTrue(waitForToast("支付失败"));
		assertTrue(detail.isFinishing());
		JSONArray logs = backend.table("pay_logs");
		// The newest attempt is the last row of pay_logs.
		JSONObject log = logs.optJSONObject(logs.length() - 1);
		assertEquals(8, log.optInt("order_id"));
		assertEquals("alipay", log.optString("payway"));
		assertEquals("1", order(8).optString("status"));

		returnFrom(detail);
		// Clicking tab 1 again waits for the reloaded list before row 0 is opened a second time.
		OrderDetailActivity again = openRow(tab(1), 0);
		again.findViewById(R.id.weixin_choice_btn).performClick();
		again.findViewById(R.id.order_detail_topay).performClick();
		// Log size before the second attempt; the wait ends when a row is added and the screen
		// closes.
		int paid = logs.length();
		Host.waitFor(() -> backend.table("pay_logs").length() > paid && again.isFinishing());
		assertEquals("appwxpay", logs.optJSONObject(logs.length() - 1).optString("payway"));
	}

	// ---- J49

	@Test
	public void cancellingAnUnpaidOrderMovesItToTheCancelledTab() {
		openMyOrders();
		ListView unpaid = tab(1);
		// Two orders await payment; row 1 is order 7.
		assertEquals(2, unpaid.getAdapter().getCount());
		OrderDetailActivity detail = openRow(unpaid, 1);
		assertTrue(shown(detail).contains("订单号:  20261207100007"));

		detail.findViewById(R.id.order_detail_canlebuy).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The cancel button opens a confirm dialog, and its sure button sends the cancel.
		dialog.findViewById(R.id.sure).performClick();
		assertTrue(waitForToast("订单已取消"));
		assertTrue(detail.isFinishing());
		// Cancelled orders have status 5.
		assertEquals("5", order(7).optString("status"));

		returnFrom(detail);
		// After the result the unpaid list reloads and drops from 2 rows to 1.
		Host.waitFor(() -> unpaid.getAdapter().getCount() == 1);
		assertEquals(1, unpaid.getAdapter().getCount());
		ListView cancelled = tab(5);
		// One seeded cancelled order plus order 7 makes 2, with order 7 at row 0.
		assertEquals(2, cancelled.getAdapter().getCount());
		assertTrue(rowText(cancelled, 0).contains("20261207100007"));
		assertTrue(rowText(cancelled, 0).contains("已取消"));
	}

	// ---- J50

	@Test
	public void confirmingReceiptMovesTheOrderToFinished() {
		openMyOrders();
		ListView shipped = tab(3);
		OrderDetailActivity detail = openRow(shipped, 0);
		detail.findViewById(R.id.order_detail_surerecivegoods).performClick();
		assertTrue(waitForToast("已确认收货"));
		assertTrue(detail.isFinishing());
		// Received orders have status 4, and the order leaves tab 3: 2 rows become 1.
		assertEquals("4", order(5).optString("status"));

		returnFrom(detail);
		Host.waitFor(() -> shipped.getAdapter().getCount() == 1);
		assertEquals(1, shipped.getAdapter().getCount());
		ListView finished = tab(4);
		// Pulled down so page 1 is fetched again after the change: 2 rows become 3, with order 5
		// first.
		pullDown(finished);
		Host.waitFor(() -> finished.getAdapter().getCount() == 3);
		assertEquals(3, finished.getAdapter().getCount());
		assertTrue(rowText(finished, 0).contains("20261205100005"));
	}

	// ---- J51

	@Test
	public void ratingAFinishedOrderWithStarsShowsTheRatingOnTheNextLook() {
		openMyOrders();
		ListView finished = tab(4);
		// Row 0 of the finished tab is order 3, not yet rated.
		OrderDetailActivity detail = openRow(finished, 0);
		assertTrue(shown(detail).contains("评价店铺:"));
		detail.findViewById(R.id.order_detail_bookpingjia).performClick();
		assertEquals("请评价", ShadowToast.getTextOfLatestToast());

		// Tapping the fourth star before submitting sets a score of 4.
		detail.findViewById(R.id.nostar4).performClick();
		detail.findViewById(R.id.order_detail_bookpingjia).performClick();
		assertTrue(waitForToast("评价成功"));
		assertEquals("4", order(3).optString("score"));

		returnFrom(detail);
		// Reopened from the same list, the rating is now read back from the order.
		OrderDetailActivity again = openRow(finished, 0);
		assertTrue(shown(again).contains("已评价:"));
		assertEquals(View.GONE, again.findViewById(R.id.order_detail_bookpingjia).getVisibility());
		int[] stars = { R.id.nostar1, R.id.nostar2, R.id.nostar3, R.id.nostar4, R.id.nostar5 };
		for (int i = 0; i < stars.length; i++) {
			ImageView star = (ImageView) again.findViewById(stars[i]);
			// For score 4, stars at i 0 to 3 use the filled drawable and the fifth the empty one.
			assertEquals(i < 4 ? R.drawable.star : R.drawable.nostar, shadowOf(star.getDrawable()).getCreatedFromResId());
		}
		// Once the order is rated, the stars take no clicks.
		assertFalse(again.findViewById(R.id.nostar5).hasOnClickListeners());
	}

	// ---- J52

	@Test
	public void callsTheSellerOfAnOrderPaidOverAnHourAgo() {
		openMyOrders();
		// Tab 2 holds orders awaiting shipment; row 0 is order 6, paid over an hour before.
		OrderDetailActivity detail = openRow(tab(2), 0);
		View call = detail.findViewById(R.id.call_serverpeoper);
		assertEquals(View.VISIBLE, call.getVisibility());
		call.performClick();
		// The call button starts a dial Intent with the seller's number and does not place the
		// call.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-26110006", dial.getDataString());
	}

	// ---- rules the jobs rest on

	@Test
	public void aPullUpThatFailsOrFindsNoMoreAsksForThatPageAgainNextTime() throws Exception {
		// Eighteen copies of order 4, placed 1 to 18 s after order 5; with the 2 seeded ones tab 3
		// has 20 rows, and the first page shows 10.
		for (int i = 1; i <= 18; i++) {
			addShippedOrder(order(5).optLong("add_time") + i);
		}
		openMyOrders();
		ListView shipped = tab(3);
		assertEquals(10, shipped.getAdapter().getCount());

		String proxyPort = System.getProperty("http.proxyPort");
		// A port is opened and closed at once, so nothing listens there and requests through that
		// proxy port fail during the first pull.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			pullUp(shipped);
		} finally {
			// Restored even if the pull throws, so later requests reach the backend again.
			System.setProperty("http.proxyPort", proxyPort);
		}
		assertEquals(10, shipped.getAdapter().getCount());
		// Page 2 is asked again rather than skipped: 10 rows become 20.
		pullUp(shipped);
		assertEquals(20, shipped.getAdapter().getCount());

		pullUp(shipped);
		// Page 3 is empty, so the list toasts that there is no more.
		assertTrue(waitForToast("没有更多"));
		// Placed an hour before order 4, so it sorts last and becomes the only row of page 3.
		String oldest = addShippedOrder(order(4).optLong("add_time") - 3600);
		pullUp(shipped);
		// The empty page is asked again: 20 + 1 = 21, with the new order at index 20.
		assertEquals(21, shipped.getAdapter().getCount());
		assertTrue(rowText(shipped, 20).contains(oldest));
	}

	@Test
	public void anOrderDetailReplyLackingAFieldShowsNoDetail() {
		Page detailPage = backend.page("orderDetail");
		// Wraps the saved handler so the reply loses product_info.
		backend.page("orderDetail", r -> {
			JSONObject reply = detailPage.handle(r);
			reply.remove("product_info");
			return reply;
		});
		openMyOrders();
		ListView shipped = tab(3);
		shipped.performItemClick(shipped.getAdapter().getView(0, null, shipped), 0, 0);
		// openRow waits for a status text; here only the view's presence is awaited, so the detail
		// is built by hand.
		Intent started = shadowOf(orders).getNextStartedActivityForResult().intent;
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started).setup().get();
		assertTrue(Host.waitFor(() -> detail.findViewById(R.id.orders_detail_statuname) != null));
		// Idling runs whatever the reply posted to the main thread before the texts are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(shown(detail), shown(detail).contains("订单号"));
	}

	@Test
	public void noCallButtonWithinTheFirstHourAfterPaying() throws Exception {
		// Paid 600 s (ten minutes) ago, inside the first hour.
		order(6).put("pay_time", Backend.now() - 600);
		openMyOrders();
		OrderDetailActivity detail = openRow(tab(2), 0);
		assertTrue(shown(detail).contains("待发货"));
		assertEquals(View.GONE, detail.findViewById(R.id.call_serverpeoper).getVisibility());
	}

	@Test
	public void withoutOrdersTheAllTabLeadsToTheStore() {
		// Removing the whole orders table leaves every tab empty.
		backend.db.remove("orders");
		openMyOrders();
		ListView all = tab(0);
		assertEquals(0, all.getAdapter().getCount());
		// The no-data view leads to the online store.
		orders.findViewById(R.id.nodata).performClick();
		assertEquals(OnlineStoreActivity.class.getName(),
				shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
	}
}
