/*
 * Serves a fixed list of fragments to a pager, and getItem hands out the listed instance itself.
 * The FragmentPagerAdapter base keeps created fragments in the FragmentManager and calls getItem
 * only when one is missing.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One pager page per given fragment, in list order.
 */
public class LoginAndRegistAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public LoginAndRegistAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
