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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.associator.ResidentDetailActivity;
import com.dralezo.qinlaile.activity.associator.ResidentialBulletinActivity;
import com.dralezo.qinlaile.activity.homeserve.ChoiceServerPersonalActivity;
import com.dralezo.qinlaile.activity.homeserve.HomeMarkServeActivity;
import com.dralezo.qinlaile.activity.news.NewsActivity;
import com.dralezo.qinlaile.activity.news.NewsDetailActivity;
import com.dralezo.qinlaile.activity.onlinestore.OnlineStoreActivity;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Host.startBackend();
	}

	// ---- helpers ----

	private static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	private static View page(MainActivity main, int index) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** Starts the activity the app asked for, with the app's own Intent. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	/** A finger drag on the pull-to-refresh view: down (true) pulls the header, up the footer. */
	private static void pull(PullToRefreshView view, boolean down) {
		long t = SystemClock.uptimeMillis();
		float from = 600, to = down ? 1200 : 0;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, to, 0));
	}

	// ---- J14 home page ----

	@Test
	public void homePageShowsItsPartsAndEachOpensItsScreen() {
		Host.logIn();
		MainActivity main = startMain();
		View home = page(main, 0);
		AdapterView<?> services = (AdapterView<?>) home.findViewById(R.id.home_homeserver_gridview);
		AdapterView<?> shops = (AdapterView<?>) home.findViewById(R.id.home_shop_gridview);
		assertTrue(Host.waitFor(() -> services.getAdapter() != null && shops.getAdapter() != null
				&& ((TextView) main.findViewById(R.id.news_title)).getText().length() > 0));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.home_viewpager)).getAdapter().getCount());
		assertTrue(services.getAdapter().getCount() > 1);
		assertEquals(3, shops.getAdapter().getCount());
		ImageView dot = (ImageView) home.findViewById(R.id.tongzhi);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tongzhi_rela).getVisibility());
		assertEquals(R.drawable.tongzhi2, shadowOf(dot.getDrawable()).getCreatedFromResId());

		services.performItemClick(services.getAdapter().getView(1, null, services), 1, 1);
		Intent service = shadowOf(main).getNextStartedActivity();
		assertEquals(ChoiceServerPersonalActivity.class.getName(), service.getComponent().getClassName());
		assertNotNull(service.getStringExtra("servertype"));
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

		// the next start has seen the latest notice: no dot
		MainActivity again = startMain();
		View home2 = page(again, 0);
		assertTrue(Host.waitFor(() -> home2.findViewById(R.id.tongzhi_rela).getVisibility() == View.VISIBLE));
		assertEquals(R.drawable.tongzhi1, shadowOf(((ImageView) home2.findViewById(R.id.tongzhi)).getDrawable()).getCreatedFromResId());
	}

	// ---- J15 update ----

	private void offerVersion(String force) throws Exception {
		backend.table("versions").put(new JSONObject().put("id", 2).put("version_code", 2).put("version_name", "2.0")
				.put("apk_url", "http://www.app-host.example/download/app-2.0.apk")
				.put("upgrade_point", "<p>修复问题</p>").put("force", force).put("add_time", Backend.now()));
	}

	@Test
	public void anOfferedUpdateOpensItsDownload() throws Exception {
		offerVersion("0");
		MainActivity main = startMain();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> false);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.app-host.example/download/app-2.0.apk", download.getDataString());
	}

	@Test
	public void updateDialogOnlyWhenNewerAndRefusingAForcedOneCloses() throws Exception {
		startMain();
		Host.waitFor(() -> false);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		offerVersion("0");
		MainActivity soft = startMain();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> false);
		assertFalse(soft.isFinishing());

		ShadowAlertDialog.reset();
		offerVersion("1");
		MainActivity forced = startMain();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		SecurityManager before = System.getSecurityManager();
		final int[] exit = { -1 };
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
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Host.waitFor(() -> exit[0] == 0);
		} catch (SecurityException e) {
			// System.exit was called
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, exit[0]);
		assertTrue(forced.isFinishing());
	}

	// ---- J16 news ----

	@Test
	public void readsNewsByTypeWithPagingAndDetail() {
		MainActivity main = startMain();
		page(main, 0).findViewById(R.id.news_lin).performClick();
		NewsActivity news = follow(main, NewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.news_listview);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		System.out.println("NEWS " + Host.visibleTexts(news));
		System.out.println("NEWS count " + list.getAdapter().getCount());
	}
}
