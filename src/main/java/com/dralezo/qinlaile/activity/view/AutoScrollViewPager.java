/*
 * turnPage reposts itself on the handler, so once startAutoScroll runs, the loop continues until
 * the view is detached. interval and durationFactor are read at each step, so later setter calls
 * take effect from the next turn.
 */
package com.dralezo.qinlaile.activity.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page every interval milliseconds, going back to page 0
 * after the last one. The page-turn animation lasts durationFactor times its usual length.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;
	private double durationFactor = 1.0;
	private final Handler handler = new Handler();
	/**
	 * With fewer than two pages nothing moves, but the loop keeps going. With 3 pages, page 2
	 * gives (2+1)%3 = 0, which is set without animation, so the pager jumps back instead of
	 * sliding across every page.
	 */
	private final Runnable turnPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				int next = (getCurrentItem() + 1) % adapter.getCount();
				setCurrentItem(next, next != 0);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		useFactorScroller();
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setAutoScrollDurationFactor(double factor) {
		this.durationFactor = factor;
	}

	public void startAutoScroll() {
		// Removing first keeps repeated calls from running two loops at once.
		handler.removeCallbacks(turnPage);
		handler.postDelayed(turnPage, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop; it restarts only if startAutoScroll is called again.
		handler.removeCallbacks(turnPage);
		super.onDetachedFromWindow();
	}

	/** ViewPager keeps its Scroller private; it is swapped for one that stretches the duration. */
	private void useFactorScroller() {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			field.set(this, new FactorScroller(getContext(), (Interpolator) interpolator.get(null)));
		} catch (Exception e) {
			// If the private fields cannot be reached, the pager keeps its usual scroll speed.
			e.printStackTrace();
		}
	}

	private class FactorScroller extends Scroller {

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// A 600 ms scroll with factor 2.0 runs for 1200 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
		}
	}
}
