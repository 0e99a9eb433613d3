/*
 * Pages a fixed list of ready-made views. Each view object is its own page key, so instantiateItem
 * returns the view and destroyItem removes that same view.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One pager page per given view, in list order.
 */
public class HomeAdapter extends PagerAdapter {
	private List<? extends View> list;

	public HomeAdapter(List<? extends View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// A view can have only one parent. Detaching it first keeps addView from throwing when the
		// pager adds a page again.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
