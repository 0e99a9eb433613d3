/*
 * Checks under Robolectric that CustomViewPager keeps its page when dragged. A two-page pager is
 * laid out at 480 by 800, and a right-to-left finger drag is replayed through dispatchTouchEvent.
 * Afterwards, both the current item and the horizontal scroll must still be zero.
 */
package com.dralezo.qinlaile.activity.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dralezo.qinlaile.activity.adapter.HomeAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Measuring with exact specs and laying out at the same size gives the pager real page widths
	 * before any touch.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** Sends a drag from the first point to the last, as a finger would, then idles the looper. */
	private static void drag(View view, float x0, float y0, float... xy) {
		// All events share one down time; move i gets t+20*(i+1), so with six coordinates the
		// moves land at +20, +60 and +100, and the up event at t+20*(6+2)=+160 comes after the
		// last move.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		float x = x0, y = y0;
		for (int i = 0; i < xy.length; i += 2) {
			x = xy[i];
			y = xy[i + 1];
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (xy.length + 2), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void customViewPagerStaysOnItsPageWhenSwiped() {
		CustomViewPager pager = new CustomViewPager(context, null);
		pager.setAdapter(new HomeAdapter(Arrays.asList(new View(context), new View(context))));
		layout(pager);

		// A 400-pixel leftward drag in three steps from x=450 to x=50, all at y=400.
		drag(pager, 450, 400, 400, 400, 250, 400, 50, 400);

		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, pager.getScrollX());
	}
}
