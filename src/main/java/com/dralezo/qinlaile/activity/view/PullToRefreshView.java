/*
 * Drag gestures move the whole layout with scrollTo: a negative scroll brings the header into view
 * from above, a positive one brings the footer up from below. The state field decides which side a
 * gesture drives and whether touches are handled at all. The listener for a side is called once
 * its refresh starts.
 */
package com.dralezo.qinlaile.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a list or scroll view. Pulling the content down while it is at its
 * top shows a header; released past the header's height it calls OnHeaderRefreshListener.
 * Pulling up while the content is at its end does the same with a footer and
 * OnFooterRefreshListener. The complete-calls put the content back; completing a side that is
 * not refreshing does nothing.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Only IDLE lets a new gesture be intercepted; the two REFRESH states ignore touches until
	 * they are completed.
	 */
	private static final int IDLE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;
	private static final int REFRESH_HEADER = 3;
	private static final int REFRESH_FOOTER = 4;

	private final TextView header;
	private final TextView footer;
	private final int barHeight;
	private final int touchSlop;
	private int state = IDLE;
	private float downY;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels; at density 2 this is 120.
		barHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = newBar(context);
		footer = newBar(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		// The negative margin places the header just above the layout's top edge, hidden until the
		// layout scrolls up to it.
		lp.topMargin = -barHeight;
		addView(header, 0, lp);
	}

	private TextView newBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is added after inflation so it lands after the inflated content, just below
		// it.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		if (state == REFRESH_HEADER) {
			reset();
		}
	}

	public void onFooterRefreshComplete() {
		if (state == REFRESH_FOOTER) {
			reset();
		}
	}

	private void reset() {
		state = IDLE;
		scrollTo(0, 0);
	}

	/** The wrapped list or scroll view: the first child that is neither header nor footer. */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header && child != footer) {
				return child;
			}
		}
		return null;
	}

	private boolean canPullDown() {
		View content = content();
		return headerListener != null && (content == null || !content.canScrollVertically(-1));
	}

	private boolean canPullUp() {
		View content = content();
		return footerListener != null && (content == null || !content.canScrollVertically(1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state != IDLE) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A move must pass the touch slop before the gesture is taken from the child; with a
			// slop of 16, a 10-pixel move stays with the list.
			if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == REFRESH_HEADER || state == REFRESH_FOOTER) {
			return false;
		}
		// dy is measured from the down position kept by onInterceptTouchEvent, or by the
		// ACTION_DOWN case below when no child took the touch.
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The side is picked once, from the first move; a header pull keeps driving the
			// header, clamped at 0, even if the finger goes back past its start.
			if (state == IDLE) {
				if (dy > 0 && canPullDown()) {
					state = PULL_HEADER;
				} else if (dy < 0 && canPullUp()) {
					state = PULL_FOOTER;
				}
			}
			if (state == PULL_HEADER) {
				// The bar follows half the finger's distance: a 300-pixel drag scrolls 150, which
				// with a 120-pixel bar already shows the release text.
				int pulled = (int) Math.max(0, dy / 2);
				scrollTo(0, -pulled);
				header.setText(pulled >= barHeight ? "松开刷新" : "下拉刷新");
			} else if (state == PULL_FOOTER) {
				int pulled = (int) Math.max(0, -dy / 2);
				scrollTo(0, pulled);
				footer.setText(pulled >= barHeight ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// -getScrollY() is how far the header shows; at 150 of 120 the refresh starts and the
			// layout snaps to exactly one bar height.
			if (state == PULL_HEADER && -getScrollY() >= barHeight) {
				state = REFRESH_HEADER;
				scrollTo(0, -barHeight);
				header.setText("正在刷新...");
				headerListener.onHeaderRefresh(this);
			} else if (state == PULL_FOOTER && getScrollY() >= barHeight) {
				state = REFRESH_FOOTER;
				scrollTo(0, barHeight);
				footer.setText("正在加载...");
				footerListener.onFooterRefresh(this);
			} else {
				// A pull shorter than the bar, or a gesture that never chose a side, scrolls back
				// to 0.
				reset();
			}
			return true;
		}
		return true;
	}
}
