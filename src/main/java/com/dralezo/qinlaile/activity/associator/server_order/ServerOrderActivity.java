/*
 * Hosts five order fragments in a LazyViewPager under five tab TextViews and keeps the two in
 * step. A tap on a tab moves the pager, and a page change recolors the tabs. Fragments in mList
 * and tabs in textList are added in the same order, so index i names both a page and its tab.
 * onCreate must create mList before initView fills it, and initView must run before initEvent,
 * which sets listeners on the views that initView looks up.
 */
package com.dralezo.qinlaile.activity.associator.server_order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.LoginAndRegistAdapter;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ServerOrderActivity extends FragmentActivity implements
		View.OnClickListener {

	private LazyViewPager mCustomViewPager;
	/**
	 * Pages in display order, handed to the adapter; each index matches the same index in
	 * textList.
	 */
	private List<Fragment> mList;
	private LoginAndRegistAdapter mLoginAndRegistAdapter;
	private ArrayList<TextView> textList;
	private TextView myRepairText, publicRepairText, prosonalRepairText,
			overText, cancleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		mList = new ArrayList<Fragment>();
		InitTopView.initTop("服务订单", this);
		initView();
		initEvent();
	}

	private void initEvent() {
		myRepairText.setOnClickListener(this);
		publicRepairText.setOnClickListener(this);
		prosonalRepairText.setOnClickListener(this);
		overText.setOnClickListener(this);
		cancleText.setOnClickListener(this);
	}

	private void initView() {
		mCustomViewPager = (LazyViewPager) findViewById(R.id.myrepair_viewpager);
		myRepairText = (TextView) findViewById(R.id.repair_all);
		publicRepairText = (TextView) findViewById(R.id.repair_public);
		prosonalRepairText = (TextView) findViewById(R.id.repair_personal);
		overText = (TextView) findViewById(R.id.repair_over);
		cancleText = (TextView) findViewById(R.id.repair_canle);
		MyOderOneFragment oneF = new MyOderOneFragment();
		MyOrderTwoFragment twoF = new MyOrderTwoFragment();
		MyOrderThreeFragment three = new MyOrderThreeFragment();
		MyOrderFourFragment four = new MyOrderFourFragment();
		MyOrderFiveFragment five = new MyOrderFiveFragment();
		mList.add(oneF);
		mList.add(twoF);
		mList.add(three);
		mList.add(four);
		mList.add(five);
		textList = new ArrayList<TextView>();
		textList.add(myRepairText);
		textList.add(publicRepairText);
		textList.add(prosonalRepairText);
		textList.add(overText);
		textList.add(cancleText);
		mLoginAndRegistAdapter = new LoginAndRegistAdapter(
				getSupportFragmentManager(), mList);
		mCustomViewPager.setAdapter(mLoginAndRegistAdapter);
		// Starts on the first page without a scroll animation.
		mCustomViewPager.setCurrentItem(0, false);
		mCustomViewPager
				.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						setTextc(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Each case picks the page whose index is the tab's place in textList, then restyles the
		// tabs right away.
		case R.id.repair_all:
			mCustomViewPager.setCurrentItem(0);
			setTextc(0);
			break;
		case R.id.repair_public:
			mCustomViewPager.setCurrentItem(1);
			setTextc(1);
			break;
		case R.id.repair_personal:
			mCustomViewPager.setCurrentItem(2);
			setTextc(2);
			break;
		case R.id.repair_over:
			mCustomViewPager.setCurrentItem(3);
			setTextc(3);
			break;
		case R.id.repair_canle:
			mCustomViewPager.setCurrentItem(4);
			setTextc(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights only the tab at position and resets every other one. For position 2, the third
	 * tab turns green with the chosen background, and the other four get deep black with the
	 * unchosen one. A position outside 0 to 4 leaves no tab highlighted.
	 */
	private void setTextc(int position) {
		for (int i = 0; i < textList.size(); i++) {
			TextView text = textList.get(i);
			if (i == position) {
				text.setTextColor(getResources().getColor(R.color.green));
				text.setBackgroundResource(R.drawable.assa_choice);
			} else {
				text.setTextColor(getResources().getColor(R.color.deep_black));
				text.setBackgroundResource(R.drawable.assa_unchoice);
			}
		}
	}
}
