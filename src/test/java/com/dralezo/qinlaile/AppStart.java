/*
 * Starts the backend and launches the manifest's launcher activity. It then clicks each of the
 * five tab buttons in turn and prints the current page index, any activity the click started and
 * the visible texts of that page.
 */
package com.dralezo.qinlaile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): runs the backend stand-in, starts the launcher activity named by the
 * manifest under Robolectric, and prints what each tab shows. Named so that the plain test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.startBackend();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The condition never holds, so each wait idles the main looper for the full ten seconds,
		// giving replies time to arrive.
		Host.waitFor(() -> false);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		int[] tabs = { R.id.home, R.id.property, R.id.homeserver, R.id.shop, R.id.huiyuan };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			Host.waitFor(() -> false);
			// Takes the oldest started intent not yet read, so each intent is printed at most
			// once.
			Intent started = shadowOf(activity).getNextStartedActivity();
			// The page's view comes from the fragment the adapter holds for the current item.
			View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
			System.out.println("== tab " + (i + 1) + " (page " + pager.getCurrentItem() + ")");
			if (started != null) {
				System.out.println("   opens " + started.getComponent().getShortClassName());
			}
			System.out.println("   " + Host.visibleTexts(page));
		}
	}
}
