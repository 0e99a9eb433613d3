/*
 * Runs the home page and member tab jobs under Robolectric against a backend started before each
 * test: the home page parts, the update offer, news, announcements, team, contact, complaints and
 * settle-in applications. Each screen is reached by a click in MainActivity and then by follow,
 * which takes the Intent the app started, asserts its target class and builds that activity. The
 * helpers page, click, pull, idle and latestDialog read fragment views, click list rows, drag
 * pull-to-refresh views and let replies arrive. Outcomes are checked on screen, in toasts and in
 * the backend's tables, and settle runs after each test.
 */
package com.dralezo.qinlaile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.associator.ComplaintsSuggestionsActivity;
import com.dralezo.qinlaile.activity.associator.ContactUsActivity;
import com.dralezo.qinlaile.activity.associator.LiebieActivity;
import com.dralezo.qinlaile.activity.associator.ResidentDetailActivity;
import com.dralezo.qinlaile.activity.associator.SettledApplicationActivity;
import com.dralezo.qinlaile.activity.associator.SettledDetailActivity;
import com.dralezo.qinlaile.activity.associator.TeamIntroductionActivity;
import com.dralezo.qinlaile.activity.associator.ResidentialBulletinActivity;
import com.dralezo.qinlaile.activity.homeserve.ChoiceServerPersonalActivity;
import com.dralezo.qinlaile.activity.homeserve.HomeMarkServeActivity;
import com.dralezo.qinlaile.activity.news.NewsActivity;
import com.dralezo.qinlaile.activity.news.NewsDetailActivity;
import com.dralezo.qinlaile.activity.onlinestore.OnlineStoreActivity;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

import com.example.choicesamepic.MultiImageSelectorActivity;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Runs before each test; the returned backend is what table, find and db calls below read
		// and change.
		backend = Host.startBackend();
	}

	// ---- helpers ----

	private static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static View page(MainActivity main, int index) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// Reads the view of the fragment that the pager's adapter gives for index; the tests use 0
		// for home, 1 after the property tab and 4 after the member tab.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** Starts the activity the app asked for, with the app's own Intent. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Each call takes the next recorded start off the queue of from, so two calls in a row
		// read two different starts.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void click(ListView list, int position) {
		// A fresh row view is passed to performItemClick, with position used as both the clicked
		// position and the key for the adapter's item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	/** Runs the main looper for a while, for replies that are awaited but not looked at. */
	private static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition only the wall clock can make true, so waitFor keeps going until millis
		// have passed.
		Host.waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** The dialog shown last, progress dialogs left out. */
	private static AlertDialog latestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is a subclass of AlertDialog, so without this check a loading spinner
		// would look like the update offer.
		return dialog instanceof android.app.ProgressDialog ? null : dialog;
	}

	/** A finger drag on the pull-to-refresh view: down (true) pulls the header, up the footer. */
	private static void pull(PullToRefreshView view, ListView list, boolean down) {
		// The list is first brought to its top for a header pull, or to its last row for a footer
		// pull.
		list.setSelection(down ? 0 : list.getAdapter().getCount() - 1);
		idle(200);
		long t = SystemClock.uptimeMillis();
		// The drag runs from y 600 to 1200 when pulling down or to 0 when pulling up, passing the
		// midpoint 900 or 300.
		float from = 600, to = down ? 1200 : 0;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@After
	public void settle() {
		Host.settle();
	}

	// ---- J14 home page ----

	@Test
	public void homePageShowsItsPartsAndEachOpensItsScreen() {
		Host.logIn();
		MainActivity main = startMain();
		View home = page(main, 0);
		AdapterView<?> services = (AdapterView<?>) home.findViewById(R.id.home_homeserver_gridview);
		AdapterView<?> shops = (AdapterView<?>) home.findViewById(R.id.home_shop_gridview);
		// Waits until both grids have adapters and the news title has text; only then are the
		// counts below read.
		assertTrue(Host.waitFor(() -> services.getAdapter() != null && shops.getAdapter() != null
				&& ((TextView) main.findViewById(R.id.news_title)).getText().length() > 0));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.home_viewpager)).getAdapter().getCount());
		assertTrue(services.getAdapter().getCount() > 1);
		assertEquals(3, shops.getAdapter().getCount());
		ImageView dot = (ImageView) home.findViewById(R.id.tongzhi);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tongzhi_rela).getVisibility());
		// tongzhi2 is the icon with the dot; opening the notice entry turns it into tongzhi1, as
		// checked below.
		assertEquals(R.drawable.tongzhi2, shadowOf(dot.getDrawable()).getCreatedFromResId());

		// Item 1 of the services grid opens the chooser with a servertype extra.
		services.performItemClick(services.getAdapter().getView(1, null, services), 1, 1);
		Intent service = shadowOf(main).getNextStartedActivity();
		assertEquals(ChoiceServerPersonalActivity.class.getName(), service.getComponent().getClassName());
		assertNotNull(service.getStringExtra("servertype"));
		// The shop at position 2 is started with isFrom "home" and id "3".
		shops.performItemClick(shops.getAdapter().getView(2, null, shops), 2, 2);
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(OnlineStoreActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("home", shop.getStringExtra("isFrom"));
		assertEquals("3", shop.getStringExtra("id"));
		home.findViewById(R.id.home_homeserver_Rela).performClick();
		assertEquals(HomeMarkServeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.home_shop_Rela).performClick();
		assertEquals(OnlineStoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.news_lin).performClick();
		assertEquals(NewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.tongzhi_rela).performClick();
		assertEquals(ResidentialBulletinActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.drawable.tongzhi1, shadowOf(dot.getDrawable()).getCreatedFromResId());

		// the page's view made again, as the pager does with a page it let go: it loads again
		Fragment tab = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter()).getItem(0);
		// Detach and then attach tears down and rebuilds the fragment's view;
		// executePendingTransactions runs each step at once, not later.
		main.getSupportFragmentManager().beginTransaction().detach(tab).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(tab).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		ViewGroup dots = (ViewGroup) tab.getView().findViewById(R.id.zhishiqi);
		// The rebuilt view loads again and draws three indicator dots, one per banner page.
		assertTrue(Host.waitFor(() -> dots.getChildCount() == 3));

		// the next start has seen the latest notice: no dot
		MainActivity again = startMain();
		View home2 = page(again, 0);
		// The notice entry still shows, but with tongzhi1.
		assertTrue(Host.waitFor(() -> home2.findViewById(R.id.tongzhi_rela).getVisibility() == View.VISIBLE));
		assertEquals(R.drawable.tongzhi1, shadowOf(((ImageView) home2.findViewById(R.id.tongzhi)).getDrawable()).getCreatedFromResId());
	}

	// ---- J15 update ----

	private void offerVersion(String force) throws Exception {
		// Adds version_code 2 to the versions table; the test below shows force "0" can be
		// declined and "1" closes the app when refused.
		backend.table("versions").put(new JSONObject().put("id", 2).put("version_code", 2).put("version_name", "2.0")
				.put("apk_url", "http://www.app-host.example/download/app-2.0.apk")
				.put("upgrade_point", "<p>修复问题</p>").put("force", force).put("add_time", Backend.now()));
	}

	@Test
	public void anOfferedUpdateOpensItsDownload() throws Exception {
		offerVersion("0");
		MainActivity main = startMain();
		assertTrue(Host.waitFor(() -> latestDialog() != null));
		AlertDialog dialog = latestDialog();
		// The upgrade_point HTML is shown as text, so the tags are gone, and trim drops the line
		// breaks left around it.
		assertEquals("修复问题", shadowOf(dialog).getMessage().toString().trim());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(200);
		Intent download = shadowOf(main).getNextStartedActivity();
		// Accepting opens apk_url with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.app-host.example/download/app-2.0.apk", download.getDataString());
	}

	@Test
	public void updateDialogOnlyWhenNewerAndRefusingAForcedOneCloses() throws Exception {
		startMain();
		// With no newer version in the table, no dialog shows after 1.5 s.
		idle(1500);
		assertEquals(null, latestDialog());

		offerVersion("0");
		MainActivity soft = startMain();
		assertTrue(Host.waitFor(() -> latestDialog() != null));
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(300);
		// Declining an offer that is not forced keeps the main screen open.
		assertFalse(soft.isFinishing());

		// Reset so latestDialog cannot return the previous offer's dialog.
		ShadowAlertDialog.reset();
		offerVersion("1");
		MainActivity forced = startMain();
		assertTrue(Host.waitFor(() -> latestDialog() != null));
		SecurityManager before = System.getSecurityManager();
		final int[] exit = { -1 };
		// Allows every permission but records the status of System.exit and throws instead, so
		// refusing the forced update cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			// The exit may come on this thread, caught below as a SecurityException, or later
			// while waitFor runs.
			latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Host.waitFor(() -> exit[0] == 0);
		} catch (SecurityException e) {
			// System.exit was called
		} finally {
			// The earlier manager is put back whether or not exit was reached.
			System.setSecurityManager(before);
		}
		// Exit status 0 and a finishing activity are both expected from refusing.
		assertEquals(0, exit[0]);
		assertTrue(forced.isFinishing());
	}

	// ---- J16 news ----

	private static int rows(ListView list) {
		// Header views count as adapter items, so they are subtracted; for example, 11 items with
		// one header give 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void readsNewsByTypeWithPagingAndDetail() throws Exception {
		// Gives news 14 a fixed add_time in seconds, so the detail's time text can be compared
		// exactly; GregorianCalendar months count from 0, and the milliseconds are divided by
		// 1000.
		backend.find("news", "id", 14).put("add_time", new GregorianCalendar(2026, 10, 19, 15, 20).getTimeInMillis() / 1000);
		MainActivity main = startMain();
		page(main, 0).findViewById(R.id.news_lin).performClick();
		NewsActivity news = follow(main, NewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.news_listview);
		PullToRefreshView refresh = (PullToRefreshView) news.findViewById(R.id.news_refresh);
		// The first page shows 10 rows.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && rows(list) == 10));
		List<String> texts = Host.visibleTexts(news);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("社区动态", "生活百科", "政策资讯", "社区邻里节圆满举办")));
		ViewPager banner = (ViewPager) news.findViewById(R.id.home_viewpager);
		assertEquals(3, banner.getAdapter().getCount());

		// A footer pull appends the next page, 2 more rows for 12; the next footer pull finds none
		// and shows a toast with the count unchanged.
		pull(refresh, list, false);
		assertTrue(Host.waitFor(() -> rows(list) == 12));
		pull(refresh, list, false);
		assertTrue(Host.waitFor(() -> "没有更多新闻了".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(12, rows(list));
		// A header pull reloads from the first page, back to 10 rows.
		pull(refresh, list, true);
		assertTrue(Host.waitFor(() -> rows(list) == 10));

		// findViewById(1) finds the view the news screen gave id 1; clicking it lists 4 rows.
		news.findViewById(1).performClick();
		assertTrue(Host.waitFor(() -> rows(list) == 4));
		assertTrue(texts(list, 1).contains("夏季家居防潮小妙招"));
		// Row 2 opens the detail, whose title and time fill in after it loads.
		click(list, 2);
		NewsDetailActivity detail = follow(news, NewsDetailActivity.class);
		TextView title = (TextView) detail.findViewById(R.id.title);
		assertTrue(Host.waitFor(() -> "家庭用电安全常识".equals(title.getText().toString())));
		assertEquals("2026-11-19 15:20:00", ((TextView) detail.findViewById(R.id.time)).getText().toString());
	}

	private static List<String> texts(ListView list, int position) {
		return Host.visibleTexts(list.getAdapter().getView(position, null, list));
	}

	// ---- J17 announcements ----

	private static MainActivity memberTab() {
		// Logs in and switches to the member tab, whose page is index 4.
		Host.logIn();
		MainActivity main = startMain();
		main.findViewById(R.id.huiyuan).performClick();
		return main;
	}

	@Test
	public void readsAnnouncementsPagedFromEachEntryAndFromAPush() {
		MainActivity main = memberTab();
		page(main, 4).findViewById(R.id.residential_bulletin).performClick();
		ResidentialBulletinActivity bulletins = follow(main, ResidentialBulletinActivity.class);
		ListView list = (ListView) bulletins.findViewById(R.id.residential_list);
		// Ten rows show first; the footer pull leaves 8 rows and a toast, so here the next page
		// replaces the list instead of adding to it, and a header pull brings back the first 10.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10));
		assertTrue(texts(list, 0).contains("绿化修剪通知"));
		pull((PullToRefreshView) bulletins.findViewById(R.id.residential_refresh), list, false);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 8));
		assertEquals("没有更多", ShadowToast.getTextOfLatestToast());
		pull((PullToRefreshView) bulletins.findViewById(R.id.residential_refresh), list, true);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 10));
		click(list, 1);
		ResidentDetailActivity detail = follow(bulletins, ResidentDetailActivity.class);
		// The detail's title view is waited for before its texts are read.
		assertTrue(Host.waitFor(() -> detail.findViewById(R.id.resid_detail_title) != null));
		List<String> shown = Host.visibleTexts(detail);
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("物业费缴纳提醒", "安居物业服务有限公司")));

		// the property tab's notice button
		main.findViewById(R.id.property).performClick();
		page(main, 1).findViewById(R.id.wuyegonggao_btn).performClick();
		assertEquals(ResidentialBulletinActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// a pushed notice "2,<id>"
		assertTrue(com.example.push.PushManager.deliver("2,7"));
		idle(200);
		ResidentDetailActivity pushed = follow(main, ResidentDetailActivity.class);
		assertTrue(Host.waitFor(() -> pushed.findViewById(R.id.resid_detail_title) != null));
		assertEquals("海景苑门禁升级", ((TextView) pushed.findViewById(R.id.resid_detail_title)).getText().toString());
	}

	@Test
	public void noAnnouncementsShowsNoDataAndOtherPushesOpenNothing() throws Exception {
		MainActivity main = memberTab();
		// An empty announcements array makes the bulletin screen hide its list and show nodata.
		backend.db.put("announcements", new org.json.JSONArray());
		page(main, 4).findViewById(R.id.residential_bulletin).performClick();
		ResidentialBulletinActivity bulletins = follow(main, ResidentialBulletinActivity.class);
		assertTrue(Host.waitFor(() -> bulletins.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, bulletins.findViewById(R.id.residential_list).getVisibility());

		// A push with prefix 1, or with nothing after "2,", starts no activity.
		com.example.push.PushManager.deliver("1,7");
		com.example.push.PushManager.deliver("2,");
		idle(200);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	// ---- J18 team, J19 contact, J20 complaint ----

	@Test
	public void teamIntroductionShowsPicturesAndText() {
		MainActivity main = memberTab();
		page(main, 4).findViewById(R.id.team_introduction).performClick();
		TeamIntroductionActivity team = follow(main, TeamIntroductionActivity.class);
		ViewPager pictures = (ViewPager) team.findViewById(R.id.team_viewpager);
		assertTrue(Host.waitFor(() -> pictures.getAdapter() != null));
		// The team screen's picture pager holds two pages.
		assertEquals(2, pictures.getAdapter().getCount());
		assertTrue(((TextView) team.findViewById(R.id.team_introduction)).getText().toString()
				.startsWith("我们是一支专注社区生活服务的团队"));
	}

	@Test
	public void contactUsShowsTheHotlineAndDialsIt() {
		MainActivity main = memberTab();
		page(main, 4).findViewById(R.id.contact_us).performClick();
		ContactUsActivity contact = follow(main, ContactUsActivity.class);
		TextView hotline = (TextView) contact.findViewById(R.id.contact_phonenum);
		// The hotline text arrives after loading; the dial Intent carries only the number under
		// the tel: scheme.
		assertTrue(Host.waitFor(() -> "客服热线: 400-800-1234".equals(hotline.getText().toString())));
		assertEquals("微信公众号: linli_service", ((TextView) contact.findViewById(R.id.contact_weixinhao)).getText().toString());
		contact.findViewById(R.id.contact_telephone_icon).performClick();
		Intent dial = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}

	@Test
	public void complaintIsCheckedThenSaved() throws Exception {
		MainActivity main = memberTab();
		page(main, 4).findViewById(R.id.complaints_suggestions).performClick();
		ComplaintsSuggestionsActivity complaint = follow(main, ComplaintsSuggestionsActivity.class);
		View commit = complaint.findViewById(R.id.complaints_commit);
		// The commit checks the title first and then the content; content of only spaces counts as
		// empty, and nothing is saved.
		commit.performClick();
		assertEquals("请输入主题", ShadowToast.getTextOfLatestToast());
		((EditText) complaint.findViewById(R.id.complaints_title)).setText("电梯噪音");
		((EditText) complaint.findViewById(R.id.complaints_content)).setText("  ");
		commit.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.table("complaints").length());
		((EditText) complaint.findViewById(R.id.complaints_content)).setText("3栋电梯夜间噪音大");
		// The next complain request fails once with that message; the screen stays open and the
		// same button sends again.
		Host.failOnce("complain", null, "系统繁忙");
		commit.performClick();
		assertTrue(Host.waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(complaint.isFinishing());
		commit.performClick();
		assertTrue(Host.waitFor(complaint::isFinishing));
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		JSONObject saved = backend.table("complaints").getJSONObject(0);
		// The saved row carries mid "1" and the typed title and content.
		assertEquals("1", saved.getString("mid"));
		assertEquals("电梯噪音", saved.getString("title"));
		assertEquals("3栋电梯夜间噪音大", saved.getString("content"));
	}

	// ---- J59 settle in ----

	private static SettledApplicationActivity applicationFor(MainActivity main, int row) {
		// Opens the kind list, which holds three rows, clicks row and follows to the form for that
		// kind; row 1 gives the property company form and row 2 the shop form.
		page(main, 4).findViewById(R.id.settled_application).performClick();
		LiebieActivity kinds = follow(main, LiebieActivity.class);
		ListView list = (ListView) kinds.findViewById(R.id.mlist);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		click(list, row);
		return follow(kinds, SettledApplicationActivity.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the picture slot and hands the selector's answer back: one real image file. */
	private static void pick(SettledApplicationActivity form, int slot, String name) throws Exception {
		form.findViewById(slot).performClick();
		Intent selector = shadowOf(form).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
		// The selector is opened for one picture per slot.
		assertEquals(1, selector.getIntExtra("max_select_count", 0));
		// An 8 by 6 PNG is written to the files dir under name, so a test can later delete it by
		// that name.
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", picture);
		ArrayList<String> result = new ArrayList<String>();
		result.add(picture.getAbsolutePath());
		shadowOf(form).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
	}

	@Test
	public void appliesToSettleInAsAPropertyCompany() throws Exception {
		MainActivity main = memberTab();
		SettledApplicationActivity form = applicationFor(main, 1);
		assertEquals("物业公司", ((TextView) form.findViewById(R.id.liebie)).getText().toString());
		// The agreement screen loads its text after it starts.
		form.findViewById(R.id.settled_detail).performClick();
		SettledDetailActivity agreement = follow(form, SettledDetailActivity.class);
		TextView substance = (TextView) agreement.findViewById(R.id.settled_context);
		assertTrue(Host.waitFor(() -> substance.getText().toString().startsWith("物业入驻协议")));
		assertTrue(Host.visibleTexts(agreement).contains("物业入驻协议"));

		type(form, R.id.company_name, "安心物业");
		type(form, R.id.report_name, "李四");
		type(form, R.id.connect, "13900139000");
		type(form, R.id.email, "li@anxin.example.com");
		type(form, R.id.idcard, "440301199001011234");
		pick(form, R.id.idcard_img1, "front");
		pick(form, R.id.idcard_img2, "back");
		pick(form, R.id.settled_img, "permit");
		((CheckBox) form.findViewById(R.id.settled_ck)).setChecked(true);
		form.findViewById(R.id.commit_shenqing).performClick();
		assertTrue(Host.waitFor(form::isFinishing));
		assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
		JSONObject saved = backend.table("enter_applications").getJSONObject(0);
		// Kind row 1 is saved as type "2", with the three picked pictures in imgInfo.
		assertEquals("2", saved.getString("type"));
		assertEquals("安心物业", saved.getString("companyName"));
		assertEquals("李四", saved.getString("name"));
		assertEquals("li@anxin.example.com", saved.getString("email"));
		assertEquals(3, saved.getJSONArray("imgInfo").length());
	}

	@Test
	public void settleInFormChecksInOrderAndAShopNeedsItsReport() throws Exception {
		MainActivity main = memberTab();
		SettledApplicationActivity form = applicationFor(main, 1);
		View commit = form.findViewById(R.id.commit_shenqing);
		type(form, R.id.company_name, "安心物业");
		type(form, R.id.report_name, "李四");
		type(form, R.id.connect, "1390013");
		commit.performClick();
		assertEquals("手机号码输入有误，请重新填写", ShadowToast.getTextOfLatestToast());
		type(form, R.id.connect, "13900139000");
		type(form, R.id.email, "li@anxin");
		commit.performClick();
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
		type(form, R.id.email, "li@anxin.example.com");
		type(form, R.id.idcard, "440301199001011234");
		commit.performClick();
		assertEquals("请上传身份证正面清晰电子版照片", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.idcard_img1, "front");
		pick(form, R.id.idcard_img2, "back");
		commit.performClick();
		assertEquals("请上传小区资格证明清晰电子版照片", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.settled_img, "permit");
		commit.performClick();
		assertEquals("请先阅读《物业入驻协议》", ShadowToast.getTextOfLatestToast());
		// a picture removed after it was picked; the decoder answers null, as a device's does
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		((CheckBox) form.findViewById(R.id.settled_ck)).setChecked(true);
		// Deleting permit.png after it was picked makes the decode fail at submit; the progress
		// dialog must be closed and nothing saved.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "permit.png").delete();
		commit.performClick();
		assertTrue(Host.waitFor(() -> "图片读取失败，请重新选择".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, backend.table("enter_applications").length());

		// The shop form (kind row 2) also needs the check_report picture, and its email is left
		// empty here.
		SettledApplicationActivity shop = applicationFor(main, 2);
		type(shop, R.id.company_name, "邻家小店");
		type(shop, R.id.report_name, "王五");
		type(shop, R.id.connect, "13700137000");
		type(shop, R.id.idcard, "440301199001015678");
		pick(shop, R.id.idcard_img1, "front");
		pick(shop, R.id.idcard_img2, "back");
		pick(shop, R.id.settled_img, "licence");
		((CheckBox) shop.findViewById(R.id.settled_ck)).setChecked(true);
		shop.findViewById(R.id.commit_shenqing).performClick();
		assertEquals("请上传质检报告清晰电子版照片", ShadowToast.getTextOfLatestToast());
		pick(shop, R.id.check_report, "report");
		shop.findViewById(R.id.commit_shenqing).performClick();
		assertTrue(Host.waitFor(shop::isFinishing));
		JSONObject saved = backend.table("enter_applications").getJSONObject(0);
		// A shop is saved as type "3", with permit_license set and no extra_info.
		assertEquals("3", saved.getString("type"));
		assertTrue(saved.has("permit_license"));
		assertFalse(saved.has("extra_info"));
	}
}
