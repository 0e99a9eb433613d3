/*
 * Drives the home-service screens under Robolectric against the Backend that Host.startBackend
 * returns, whose tables (workers, bookings, kf_settings) and named page handlers the tests read,
 * edit or swap out. Each test builds an activity and clicks its views. It then takes the Intent
 * the shadow records as the next started activity and builds the following screen from it, so one
 * flow walks catalogue, worker list, worker detail, booking form, order lists, order detail and
 * rating. Replies arrive asynchronously, so reads of loaded data come after a Host.waitFor poll.
 */
package com.dralezo.qinlaile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.LoginActivity;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.associator.my_order.MyOderOneFragment;
import com.dralezo.qinlaile.activity.associator.my_order.MyOrderActivity;
import com.dralezo.qinlaile.activity.associator.my_order.MyOrderEvaluate;
import com.dralezo.qinlaile.activity.associator.server_order.ServerOrderActivity;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.homeserve.BookInfoActivity;
import com.dralezo.qinlaile.activity.homeserve.ChoiceServerPersonalActivity;
import com.dralezo.qinlaile.activity.homeserve.HomeMarkServeActivity;
import com.dralezo.qinlaile.activity.homeserve.ServerPersonalDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.Backend;
import server.Json;
import server.Page;

/** Issue 12: the home service jobs (browse, choose a worker, book, my bookings, rate, service orders, QQ). */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	/**
	 * The backend of the current test; tests change its data and handlers before building the
	 * screens that load from it.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Started before each test so the first screen built already has a backend to send its
		// requests to.
		backend = Host.startBackend();
	}

	/**
	 * Lets late replies (images still loading) arrive and their layout passes run within this test,
	 * not in the next test's start, where a layout pass finds no application yet.
	 */
	@After
	public void settle() {
		Host.settle();
	}

	// ---- the jobs

	@Test
	public void browsesTheCatalogueAndPicksAService() {
		// setup() runs the activity through create, start and resume, so its tab views and
		// fragments exist before the clicks below.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.homeserver).performClick();
		// Index 2 of the main pager is the catalogue page that the homeserver tab shows.
		View page = page(main, 2);
		ListView left = (ListView) page.findViewById(R.id.homemark_left);
		ListView right = (ListView) page.findViewById(R.id.homemark_right);
		// The right list has no adapter until the category reply has arrived and been bound, so
		// its rows can only be read after this wait.
		assertTrue(Host.waitFor(() -> right.getAdapter() != null));
		assertEquals(Arrays.asList("家政保洁", "家电维修", "搬家服务", "月嫂育儿"), rowTexts(left));
		assertEquals(Arrays.asList("日常保洁", "深度保洁", "擦玻璃"), rowTexts(right));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.homemark_viewpager)).getAdapter().getCount());

		// Clicking the name inside a fresh left row selects category 1; the right list and its
		// title are rebound for that category.
		row(left, 1).findViewById(R.id.homework_name).performClick();
		assertEquals("家电维修", ((TextView) page.findViewById(R.id.right_title)).getText().toString());
		assertEquals(Arrays.asList("空调维修", "洗衣机维修"), rowTexts(right));
		row(right, 1).findViewById(R.id.h_right_text).performClick();
		// Robolectric does not launch the tapped screen; the shadow only records the Intent, which
		// is checked here by class and extras.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChoiceServerPersonalActivity.class.getName(), next.getComponent().getClassName());
		// The servertype extra is the id of the tapped service as a string, here "22" for the
		// second service of the second category.
		assertEquals("22", next.getStringExtra("servertype"));
	}

	@Test
	public void theHomeTabOpensTheSameCatalogue() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home page (pager index 0) has its own entry to the same catalogue, opened as a
		// separate HomeMarkServeActivity.
		page(main, 0).findViewById(R.id.home_homeserver_Rela).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeMarkServeActivity.class.getName(), next.getComponent().getClassName());
		// Building the activity from the recorded Intent gives it the same extras it would get on
		// a device.
		HomeMarkServeActivity catalogue = Robolectric.buildActivity(HomeMarkServeActivity.class, next).setup().get();
		ListView right = (ListView) catalogue.findViewById(R.id.homemark_right);
		assertTrue(Host.waitFor(() -> right.getAdapter() != null));
		ListView left = (ListView) catalogue.findViewById(R.id.homemark_left);
		// Left row 3 is the fourth category; its first service sends servertype "41".
		row(left, 3).findViewById(R.id.homework_name).performClick();
		assertEquals(Arrays.asList("月嫂", "育儿嫂"), rowTexts(right));
		row(right, 0).findViewById(R.id.h_right_text).performClick();
		assertEquals("41", shadowOf(catalogue).getNextStartedActivity().getStringExtra("servertype"));
	}

	@Test
	public void choosesANearbyWorkerAndViewsThem() {
		// Category 1, service 0 of the catalogue, whose worker list has two rows.
		ChoiceServerPersonalActivity choice = workersOf(1, 0);
		ListView list = (ListView) choice.findViewById(R.id.serverpersonal_list);
		// no fix: the app falls back to CommonConfig's position, nearest first
		assertEquals(Arrays.asList("张明", "李建国"), names(list));
		// performItemClick goes through the list's item click listener, unlike the button clicks
		// inside rows used elsewhere.
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(choice).getNextStartedActivity();
		assertEquals("5", next.getStringExtra("workerId"));
		// With no last known location the longitude passed on is CommonConfig.lon;
		// aLocationFixIsUsedInsteadOfTheFallback checks the other branch.
		assertEquals(CommonConfig.lon, next.getStringExtra("longitude"));

		ServerPersonalDetailActivity detail = Robolectric.buildActivity(ServerPersonalDetailActivity.class, next).setup().get();
		// The detail fills in after its reply; waiting for the name line keeps the reads below
		// from seeing an empty screen.
		assertTrue(Host.waitFor(() -> Host.visibleTexts(detail).contains("张明详情")));
		List<String> texts = Host.visibleTexts(detail);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("快修家电服务中心", "广东深圳", "33", "5年", "4.0分")));
	}

	@Test
	public void booksAWorker() throws Exception {
		// Logging in first lets the detail's commit open the booking form and fills the form from
		// the resident's data.
		Host.logIn();
		// Worker "1" in the worker list of service type 11.
		ServerPersonalDetailActivity detail = detailOf("1");
		detail.findViewById(R.id.serverp_d_commit).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals("11", next.getStringExtra("typeId"));
		BookInfoActivity book = bookingForm(next);
		assertEquals(Host.RESIDENT_MOBILE, text(book, R.id.book_phone_num));
		// The address field is prefilled from the logged-in resident as well as the phone.
		assertTrue(text(book, R.id.book_detail).contains("阳光花园"));

		Calendar when = Calendar.getInstance();
		// Three days ahead keeps the pick inside the one-month limit that
		// theBookingFormChecksItsFields tests.
		when.add(Calendar.DAY_OF_MONTH, 3);
		pickTime(book, when, 9, 5);
		// The shown time pads the minute but not the hour, so 9 and 5 read "9:05", not "09:05".
		String time = new SimpleDateFormat("yyyy-MM-dd").format(when.getTime()) + " 9:05";
		assertEquals(time, text(book, R.id.book_time));
		((EditText) book.findViewById(R.id.book_beizhu)).setText("请带清洁工具");
		book.findViewById(R.id.book_commit).performClick();
		// The form finishes once the booking is accepted; waiting for that lets the toast and the
		// saved row below be read.
		assertTrue(Host.waitFor(book::isFinishing));
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		Intent mine = shadowOf(book).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), mine.getComponent().getClassName());
		// The saved booking is found by its remark, which no other row has.
		JSONObject saved = backend.find("bookings", "desc", "请带清洁工具");
		assertEquals(1, saved.getInt("worker_id"));
		assertEquals("11", saved.getString("t_id"));
		// booking_time is in seconds: the picked day at 9:05 local time, parsed with the pattern
		// the form shows, in milliseconds divided by 1000.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd H:mm").parse(time).getTime() / 1000, saved.getLong("booking_time"));
		assertEquals("1", saved.getString("mid"));
		// my bookings now start with it
		ListView all = orderList(Robolectric.buildActivity(MyOrderActivity.class, mine).setup().get(), 0);
		// The six bookings the all tab shows in viewsMyBookingsByStatusAndOpensOne, plus the one
		// just made, gives 7.
		assertTrue(Host.waitFor(() -> all.getCount() == 7));
		assertEquals("待服务", ((TextView) row(all, 0).findViewById(R.id.order_item_statuname)).getText().toString());
		assertEquals("日常保洁", ((TextView) row(all, 0).findViewById(R.id.order_item_typename)).getText().toString());
	}

	@Test
	public void viewsMyBookingsByStatusAndOpensOne() {
		Host.logIn();
		// The reservations row of the member tab opens MyOrderActivity.
		Activity orders = fromMemberTab(R.id.my_reservation, MyOrderActivity.class);
		ListView all = orderList(orders, 0);
		assertTrue(Host.waitFor(() -> all.getCount() == 6));
		assertEquals("深度保洁", ((TextView) row(all, 0).findViewById(R.id.order_item_typename)).getText().toString());

		// The finished tab button shows pager page 3; orderList then waits for that page's view.
		orders.findViewById(R.id.repair_over).performClick();
		ListView done = orderList(orders, 3);
		assertTrue(Host.waitFor(() -> done.getCount() == 2));
		assertEquals(Arrays.asList("居民搬家", "擦玻璃"), typeNames(done));

		// Row 1 of the finished tab is its second entry, 擦玻璃, whose details are checked next.
		done.performItemClick(row(done, 1), 1, 1);
		Intent next = shadowOf(orders).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(
				com.dralezo.qinlaile.activity.associator.my_order.OrderDetailActivity.class, next).setup().get();
		List<String> texts = Host.visibleTexts(detail);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("擦玻璃", "已完成", "陈小燕", "150.00", "5分", "擦得很干净，准时到达")));
		// This booking already has a rating, so its rate button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.booking_detail_evaluate).getVisibility());
	}

	@Test
	public void ratesAFinishedBooking() throws Exception {
		Host.logIn();
		// Tab 3 (finished), row 0: the move booking, which has no rating yet and so shows the rate
		// button.
		Activity detail = bookingDetail(3, 0);
		assertEquals("居民搬家", text(detail, R.id.booking_detail_type));
		detail.findViewById(R.id.booking_detail_evaluate).performClick();
		// The rate screen is started for a result, so it is read from
		// getNextStartedActivityForResult, not getNextStartedActivity.
		Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("4", next.getStringExtra("order_id"));

		MyOrderEvaluate evaluate = Robolectric.buildActivity(MyOrderEvaluate.class, next).setup().get();
		((RatingBar) evaluate.findViewById(R.id.evaluate_star)).setRating(4);
		// Setting four stars changes the label straight away, before any submit.
		assertEquals("很满意", text(evaluate, R.id.order_evaluate));
		((EditText) evaluate.findViewById(R.id.order_desc)).setText("搬得又快又稳");
		evaluate.findViewById(R.id.order_evaluate_submit).performClick();
		assertTrue(Host.waitFor(evaluate::isFinishing));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// 10002 is the result code the rate screen returns after a saved rating; the detail here
		// and the booking list in bookingPagesFollowOnAfterAFailedPullAndAfterARating react to it.
		assertEquals(10002, shadowOf(evaluate).getResultCode());
		JSONObject booking = backend.find("bookings", "id", 4);
		// The score is stored as a string holding the bar's star count.
		assertEquals("4", booking.getString("score"));
		assertEquals("搬得又快又稳", booking.getString("content"));

		// Delivering the same result to the detail hides its rate button once the rating is saved.
		shadowOf(detail).receiveResult(next, 10002, shadowOf(evaluate).getResultIntent());
		assertEquals(View.GONE, detail.findViewById(R.id.booking_detail_evaluate).getVisibility());
	}

	@Test
	public void houseWorkerViewsServiceOrdersAndOpensOne() {
		Host.logIn();
		// The service-order row of the member tab opens ServerOrderActivity, a separate list from
		// my bookings with its own detail screen.
		Activity orders = fromMemberTab(R.id.server_order, ServerOrderActivity.class);
		ListView all = orderList(orders, 0);
		assertTrue(Host.waitFor(() -> all.getCount() == 4));
		// The repair_personal button shows page 2, which holds one order here.
		orders.findViewById(R.id.repair_personal).performClick();
		ListView serving = orderList(orders, 2);
		assertTrue(Host.waitFor(() -> serving.getCount() == 1));
		assertEquals("王强", ((TextView) row(serving, 0).findViewById(R.id.order_item_workname)).getText().toString());

		serving.performItemClick(row(serving, 0), 0, 0);
		// The service-order detail is a different OrderDetailActivity class from the bookings one,
		// hence the full class names.
		Activity detail = Robolectric.buildActivity(com.dralezo.qinlaile.activity.associator.server_order.OrderDetailActivity.class,
				shadowOf(orders).getNextStartedActivity()).setup().get();
		List<String> texts = Host.visibleTexts(detail);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("洗衣机维修", "服务中", "王强", "13700137000", "洗衣机不脱水")));
	}

	@Test
	public void chatsWithCustomServiceByQq() {
		ChoiceServerPersonalActivity choice = workersOf(0, 0);
		// The customer-service button is shown while kf_settings has the chat turned on.
		View kefu = choice.findViewById(R.id.kefu);
		assertEquals(View.VISIBLE, kefu.getVisibility());
		kefu.performClick();
		// With nothing on the device able to open the chat link, tapping shows a toast and starts
		// nothing.
		assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(choice).getNextStartedActivity());

		// The same link the button builds; registering an activity for it makes the package
		// manager resolve it.
		Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800012345"));
		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = new ActivityInfo();
		qq.activityInfo.packageName = "com.tencent.mobileqq";
		qq.activityInfo.name = "com.tencent.mobileqq.Chat";
		// Once an activity can handle the Intent, the button starts it instead of toasting.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(chat, qq);
		kefu.performClick();
		Intent started = shadowOf(choice).getNextStartedActivity();
		// Only the data URI is compared, so the check holds whatever action or flags the app adds.
		assertEquals(chat.getData(), started.getData());
	}

	// ---- rules, branches and error paths

	@Test
	public void aLocationFixIsUsedInsteadOfTheFallback() {
		// The shadowed LocationManager returns whatever last known location the test installs.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.9395);
		fix.setLatitude(22.5345);
		// Stamped with the current time so it is a fresh location.
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With the GPS provider on and this location, the worker list is ordered by distance from
		// it instead of from CommonConfig's position, which puts 李建国 first.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ChoiceServerPersonalActivity choice = workersOf(1, 0);
		ListView list = (ListView) choice.findViewById(R.id.serverpersonal_list);
		assertEquals(Arrays.asList("李建国", "张明"), names(list));
		list.performItemClick(row(list, 0), 0, 0);
		// The longitude extra is this location's longitude as text.
		assertEquals("113.9395", shadowOf(choice).getNextStartedActivity().getStringExtra("longitude"));
	}

	@Test
	public void aServiceWithoutWorkersShowsNodataAndQqCanBeOff() throws Exception {
		// nobody offers 居民搬家 any more
		backend.find("workers", "id", 3).put("type_ids", new JSONArray());
		// Category 2, service 0: the service worker 3 offered, now with no worker left.
		ChoiceServerPersonalActivity none = Robolectric.buildActivity(ChoiceServerPersonalActivity.class, fromCatalogue(2, 0)).setup().get();
		// With no workers the nodata view is shown and the list is left without an adapter.
		assertTrue(Host.waitFor(() -> none.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));
		assertNull(((ListView) none.findViewById(R.id.serverpersonal_list)).getAdapter());

		// Replacing the settings row with qq_on "0" hides the button on the next worker list
		// built.
		backend.db.put("kf_settings", new JSONObject().put("qq_on", "0").put("qq_num", "800012345"));
		assertEquals(View.GONE, workersOf(0, 0).findViewById(R.id.kefu).getVisibility());
	}

	@Test
	public void bookingNeedsALogin() {
		ChoiceServerPersonalActivity choice = workersOf(0, 0);
		ListView list = (ListView) choice.findViewById(R.id.serverpersonal_list);
		// Before login the choose button of a row sends the user to LoginActivity.
		row(list, 0).findViewById(R.id.sure_choice).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());

		Host.logIn();
		// After login the same kind of tap opens the booking form for that row's worker with the
		// list's service type 11.
		row(list, 1).findViewById(R.id.sure_choice).performClick();
		Intent next = shadowOf(choice).getNextStartedActivity();
		assertEquals(BookInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("typeId"));
	}

	@Test
	public void theBookingFormChecksItsFields() {
		Host.logIn();
		// Built straight from an Intent with the worker and type extras the detail screen would
		// pass.
		BookInfoActivity book = bookingForm(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class)
				.putExtra("workerId", "1").putExtra("typeId", "11"));

		Calendar late = Calendar.getInstance();
		// Forty days ahead is past the one-month limit, so the pick is refused and the field stays
		// empty.
		late.add(Calendar.DAY_OF_MONTH, 40);
		pickTime(book, late, 10, 0);
		assertEquals("", text(book, R.id.book_time));
		assertEquals("预约时间超过当前时间一个月，请重新选择预约时间", ShadowToast.getTextOfLatestToast());

		// Each submit reports only the first failing field, in the order time, remark, address,
		// phone: at the last submit the phone is still malformed yet the address message wins.
		book.findViewById(R.id.book_commit).performClick();
		assertEquals("请填写预约时间", ShadowToast.getTextOfLatestToast());
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.DAY_OF_MONTH, 1);
		pickTime(book, soon, 10, 0);
		book.findViewById(R.id.book_commit).performClick();
		assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
		((EditText) book.findViewById(R.id.book_beizhu)).setText("备注");
		((EditText) book.findViewById(R.id.book_phone_num)).setText("1380013");
		// A seven-digit number fails the phone check.
		book.findViewById(R.id.book_commit).performClick();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		((EditText) book.findViewById(R.id.book_detail)).setText("");
		book.findViewById(R.id.book_commit).performClick();
		assertEquals("请填写服务地址", ShadowToast.getTextOfLatestToast());

		// Back asks for confirmation through a dialog instead of finishing the form.
		book.onBackPressed();
		assertFalse(book.isFinishing());
		assertTrue(Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否放弃对资料的修改？"));
	}

	@Test
	public void bookingListsEndAndEmptyTabsShowNodata() throws Exception {
		Host.logIn();
		Activity orders = fromMemberTab(R.id.my_reservation, MyOrderActivity.class);
		ListView all = orderList(orders, 0);
		assertTrue(Host.waitFor(() -> all.getCount() == 6));
		// The fragment behind page 0, whose load-more handler is called directly.
		Fragment first = fragment(orders, 0);
		((com.dralezo.qinlaile.activity.associator.my_order.MyOderOneFragment) first).onFooterRefresh(null);
		// With all six bookings on the first page, asking for more gives the no-more toast and
		// leaves the count at six.
		assertTrue(Host.waitFor(() -> "没有更多".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(6, all.getCount());

		// no bookings cancelled any more: that tab shows nodata
		for (int i = 0; i < backend.table("bookings").length(); i++) {
			JSONObject k = backend.table("bookings").getJSONObject(i);
			if ("-2".equals(k.optString("status"))) {
				k.put("status", "2");
			}
		}
		orders.findViewById(R.id.repair_canle).performClick();
		View page = fragment(orders, 4).getView();
		// An empty reply hides the refresh view and shows nodata_Rela in its place.
		assertTrue(Host.waitFor(() -> page.findViewById(R.id.order_refresh_view).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, page.findViewById(R.id.nodata_Rela).getVisibility());
	}

	@Test
	public void aRatingNeedsText() {
		Host.logIn();
		MyOrderEvaluate evaluate = Robolectric.buildActivity(MyOrderEvaluate.class,
				new Intent().putExtra("order_id", "4")).setup().get();
		evaluate.findViewById(R.id.order_evaluate_submit).performClick();
		// The text is checked first: with none, this message comes even though the bar holds a
		// star.
		assertEquals("请填写评价信息", ShadowToast.getTextOfLatestToast());
		// the bar starts at the one star that is sent when it is left alone
		assertEquals(1f, ((RatingBar) evaluate.findViewById(R.id.evaluate_star)).getRating(), 0f);
		((RatingBar) evaluate.findViewById(R.id.evaluate_star)).setRating(0);
		((EditText) evaluate.findViewById(R.id.order_desc)).setText("好");
		evaluate.findViewById(R.id.order_evaluate_submit).performClick();
		// Zero stars with text present fails the star check and keeps the screen open.
		assertEquals("请填写评星数", ShadowToast.getTextOfLatestToast());
		assertFalse(evaluate.isFinishing());
	}

	@Test
	public void aBookingTimeCanBePickedWithoutTheServerTime() {
		Host.logIn();
		// Every sysTime request now fails, so the form never gets the server's time.
		backend.page("sysTime", r -> Json.fail("系统繁忙"));
		ServerPersonalDetailActivity detail = detailOf("1");
		detail.findViewById(R.id.serverp_d_commit).performClick();
		// Built without bookingForm, whose wait needs serverTime to be set.
		BookInfoActivity book = Robolectric.buildActivity(BookInfoActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.DAY_OF_MONTH, 1);
		pickTime(book, soon, 10, 0);
		// The pick still goes through when only the device clock is known.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(soon.getTime()) + " 10:00", text(book, R.id.book_time));
	}

	@Test
	public void aFailedOrEmptyCatalogueLeavesTheScreensUp() throws Exception {
		// The original handler is kept here, before the loop replaces it, so the second answer can
		// wrap it.
		Page types = backend.page("serviceTypeList");
		// Two answers are tried in turn: a failure reply, and the normal reply with its
		// service_pic array emptied.
		for (Page answer : Arrays.<Page>asList(r -> Json.fail("系统繁忙"), r -> types.handle(r).put("service_pic", new JSONArray()))) {
			backend.page("serviceTypeList", answer);
			// A new main screen per answer so each starts with nothing loaded.
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			page(main, 0).findViewById(R.id.home_homeserver_Rela).performClick();
			// The catalogue Intent is taken now, before the tab click below could record another.
			Intent toCatalogue = shadowOf(main).getNextStartedActivity();
			main.findViewById(R.id.homeserver).performClick();
			// The dialog shown after the tab click must close even when the reply is unusable, so
			// the screen isn't left blocked.
			Dialog tab = ShadowDialog.getLatestDialog();
			assertTrue(Host.waitFor(() -> !tab.isShowing()));
			HomeMarkServeActivity catalogue = Robolectric.buildActivity(HomeMarkServeActivity.class, toCatalogue).setup().get();
			Dialog screen = ShadowDialog.getLatestDialog();
			assertTrue(Host.waitFor(() -> !screen.isShowing()));
			// Neither copy of the catalogue binds its service list from a failed or empty reply.
			assertNull(((ListView) page(main, 2).findViewById(R.id.homemark_right)).getAdapter());
			assertNull(((ListView) catalogue.findViewById(R.id.homemark_right)).getAdapter());
		}
	}

	@Test
	public void bookingPagesFollowOnAfterAFailedPullAndAfterARating() throws Exception {
		Host.logIn();
		// 21 bookings in all: three pages
		for (int i = 1; i <= 15; i++) {
			JSONObject k = new JSONObject(backend.find("bookings", "id", 1).toString());
			// Each copy is parsed from booking 1's text so it is a separate object; it gets the
			// next free id and an add_time i hours earlier, 3600 seconds for the first, 54000 for
			// the fifteenth.
			backend.table("bookings").put(k.put("id", backend.nextId("bookings")).put("add_time", k.getLong("add_time") - 3600 * i));
		}
		Activity orders = fromMemberTab(R.id.my_reservation, MyOrderActivity.class);
		ListView all = orderList(orders, 0);
		// The list shows ten rows a page, so the first page holds ten of the 21.
		assertTrue(Host.waitFor(() -> all.getCount() == 10));
		MyOderOneFragment first = (MyOderOneFragment) fragment(orders, 0);
		Page bookings = backend.page("myBooking");
		// The next myBooking request gets a failure reply.
		Host.failOnce("myBooking", null, "系统繁忙");
		first.onFooterRefresh(null);
		// The handler being bookings again shows the one failing reply has been used up.
		assertTrue(Host.waitFor(() -> backend.page("myBooking") == bookings));
		// a page whose first row is broken is asked for again
		backend.page("myBooking", r -> {
			// The wrapper puts the plain handler back before answering, so only this one reply is
			// broken.
			backend.page("myBooking", bookings);
			JSONObject reply = bookings.handle(r);
			// Dropping desc from the first row is what makes this page unusable.
			reply.getJSONArray("lists").getJSONObject(0).remove("desc");
			return reply;
		});
		first.onFooterRefresh(null);
		// The dialog's closing marks the end of the broken load.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(Host.waitFor(() -> !loading.isShowing()));
		// After the failed and the broken page, this load-more still fetches page 2 and adds ten
		// rows, 10 + 10 = 20, rather than skipping a page.
		first.onFooterRefresh(null);
		assertTrue(Host.waitFor(() -> all.getCount() > 10));
		assertEquals(20, all.getCount());

		// back from a booking with a rating: page 1 again, then page 2
		all.performItemClick(row(all, 0), 0, 0);
		// Row clicks open the booking for a result; returning 10002, as after a rating, reloads
		// page 1 so the list drops back to ten rows.
		shadowOf(orders).receiveResult(shadowOf(orders).getNextStartedActivityForResult().intent, 10002, new Intent());
		assertTrue(Host.waitFor(() -> all.getCount() == 10));
		// Load-more after that reload fetches page 2 again, giving 20 rather than 30.
		first.onFooterRefresh(null);
		assertTrue(Host.waitFor(() -> all.getCount() > 10));
		assertEquals(20, all.getCount());
	}

	@Test
	public void aRefreshWithNoRowsOrABrokenRowEmptiesTheList() throws Exception {
		Host.logIn();
		Activity bookings = fromMemberTab(R.id.my_reservation, MyOrderActivity.class);
		// Page 2 of my bookings has one row before the refresh.
		bookings.findViewById(R.id.repair_personal).performClick();
		ListView serving = orderList(bookings, 2);
		assertTrue(Host.waitFor(() -> serving.getCount() == 1));
		// The refresh is answered with no rows and no next page.
		backend.page("myBooking", r -> Json.ok().put("lists", new JSONArray()).put("has_next", 0));
		((com.dralezo.qinlaile.activity.associator.my_order.MyOrderThreeFragment) fragment(bookings, 2)).onHeaderRefresh(null);
		// An empty refresh clears the old row instead of keeping it.
		assertTrue(Host.waitFor(() -> serving.getCount() == 0));

		Activity orders = fromMemberTab(R.id.server_order, ServerOrderActivity.class);
		orders.findViewById(R.id.repair_personal).performClick();
		ListView working = orderList(orders, 2);
		assertTrue(Host.waitFor(() -> working.getCount() == 1));
		// The service-order handler is wrapped so the first row of its reply lacks realname.
		Page served = backend.page("myServiceOrder");
		backend.page("myServiceOrder", r -> {
			JSONObject reply = served.handle(r);
			reply.getJSONArray("data").getJSONObject(0).remove("realname");
			return reply;
		});
		((com.dralezo.qinlaile.activity.associator.server_order.MyOrderThreeFragment) fragment(orders, 2)).onHeaderRefresh(null);
		// A refresh whose first row is broken leaves the list empty.
		assertTrue(Host.waitFor(() -> working.getCount() == 0));
	}

	// ---- helpers

	private static View page(MainActivity main, int index) {
		// main_viewpager holds the tab pages; index 2 is the catalogue, 4 the member tab.
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// getView is null until the fragment's view exists; callers use this only after setup()
		// and the matching tab click.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	private static View row(ListView list, int position) {
		// A fresh row bound by the adapter with no recycled view; clicks reach the listeners the
		// adapter sets in getView.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> rowTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The visible texts of all rows go into one flat list, so a row with two texts adds
			// two entries.
			texts.addAll(Host.visibleTexts(row(list, i)));
		}
		return texts;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads the worker name of each row, in list order.
			names.add(((TextView) row(list, i).findViewById(R.id.servername)).getText().toString());
		}
		return names;
	}

	private static List<String> typeNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.order_item_typename)).getText().toString());
		}
		return names;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The service the catalogue (tab 2) opens for a category and a service in it, as its Intent. */
	private static Intent fromCatalogue(int category, int service) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.homeserver).performClick();
		View page = page(main, 2);
		ListView left = (ListView) page.findViewById(R.id.homemark_left);
		ListView right = (ListView) page.findViewById(R.id.homemark_right);
		assertTrue(Host.waitFor(() -> right.getAdapter() != null));
		row(left, category).findViewById(R.id.homework_name).performClick();
		// The Intent recorded is the one for the worker list of the tapped service.
		row(right, service).findViewById(R.id.h_right_text).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The worker list the catalogue opens for a category and a service in it, once loaded. */
	private static ChoiceServerPersonalActivity workersOf(int category, int service) {
		ChoiceServerPersonalActivity choice = Robolectric.buildActivity(ChoiceServerPersonalActivity.class,
				fromCatalogue(category, service)).setup().get();
		ListView list = (ListView) choice.findViewById(R.id.serverpersonal_list);
		// Waits for at least one row, so this can't build the list for a service with no workers;
		// that case builds its activity directly.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		return choice;
	}

	/** The detail of the nearest worker for service type 11 (日常保洁). */
	private static ServerPersonalDetailActivity detailOf(String workerId) {
		ChoiceServerPersonalActivity choice = workersOf(0, 0);
		ListView list = (ListView) choice.findViewById(R.id.serverpersonal_list);
		int position = 0;
		// Searches the loaded list of service 11 for the worker with that id; the loop has no
		// bound of its own, so an id not in the list runs past the last row.
		while (!workerId.equals(((com.dralezo.qinlaile.activity.bean.ServerPersonal) list.getAdapter().getItem(position)).getServerPersonalId())) {
			position++;
		}
		list.performItemClick(row(list, position), position, position);
		ServerPersonalDetailActivity detail = Robolectric.buildActivity(ServerPersonalDetailActivity.class,
				shadowOf(choice).getNextStartedActivity()).setup().get();
		// Waits until the name is filled from the detail reply.
		assertTrue(Host.waitFor(() -> !text(detail, R.id.serverp_d_name).isEmpty()));
		return detail;
	}

	private static BookInfoActivity bookingForm(Intent intent) {
		BookInfoActivity book = Robolectric.buildActivity(BookInfoActivity.class, intent).setup().get();
		// serverTime is a private field of the form, read by reflection; once set, the server time
		// the form checks picks against has arrived.
		assertTrue(Host.waitFor(() -> ReflectionHelpers.getField(book, "serverTime") != null));
		return book;
	}

	/** Taps the time field and sets the date, then the time, through the two picker dialogs. */
	private static void pickTime(BookInfoActivity book, Calendar day, int hour, int minute) {
		book.findViewById(R.id.book_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months count from 0, as updateDate expects, so the month is passed as it
		// stands.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time dialog opens only after the date is confirmed; the wait's result is not
		// asserted, so a dialog that never opens fails on the cast or call below.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the time is confirmed the field text is set and no dialog stays showing.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the member tab of a fresh main screen and taps a row; returns the screen it opens. */
	private static Activity fromMemberTab(int rowId, Class<? extends Activity> expected) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The huiyuan tab shows the member page, pager index 4.
		main.findViewById(R.id.huiyuan).performClick();
		View rowView = page(main, 4).findViewById(rowId);
		// A hidden row fails here instead of at a later wait.
		assertEquals(View.VISIBLE, rowView.getVisibility());
		rowView.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static Fragment fragment(Activity orders, int index) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.myrepair_viewpager);
		// Pages of myrepair_viewpager follow the order of the tabs array in bookingDetail, from 0
		// for all to 4 for the cancelled tab.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}

	private static ListView orderList(Activity orders, int index) {
		// The fragment's view is null until the pager creates that page, so this waits for it
		// before looking up the list.
		assertTrue(Host.waitFor(() -> fragment(orders, index).getView() != null));
		return (ListView) fragment(orders, index).getView().findViewById(R.id.order_list);
	}

	/** My bookings, tab index, row position opened. */
	private static Activity bookingDetail(int tab, int position) {
		Activity orders = fromMemberTab(R.id.my_reservation, MyOrderActivity.class);
		// An index in this array equals the pager index, so tab picks both the button and the
		// page.
		int[] tabs = { R.id.repair_all, R.id.repair_public, R.id.repair_personal, R.id.repair_over, R.id.repair_canle };
		orders.findViewById(tabs[tab]).performClick();
		ListView list = orderList(orders, tab);
		// Waits until the row at position has loaded.
		assertTrue(Host.waitFor(() -> list.getCount() > position));
		list.performItemClick(row(list, position), position, position);
		Intent next = shadowOf(orders).getNextStartedActivity();
		// Fails here if the click started nothing.
		assertNotNull(next);
		return Robolectric.buildActivity(com.dralezo.qinlaile.activity.associator.my_order.OrderDetailActivity.class, next)
				.setup().get();
	}
}
