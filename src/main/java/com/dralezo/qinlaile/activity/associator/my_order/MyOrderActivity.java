/*
 * Hosts the five booking tabs: a row of five text labels above a LazyViewPager that pages through
 * five order fragments. Label i and fragment i share index i in textList and mList, so tapping a
 * label moves the pager to that index, and a page swipe restyles the matching label through
 * setTextc. onCreate must create mList before initView fills it, and initView must run before
 * initEvent, which attaches listeners to the labels that initView looks up.
 */
package com.dralezo.qinlaile.activity.associator.my_order;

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

public class MyOrderActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Fragments in pager order; their indices match the labels in textList.
	 */
	private List<Fragment> mList;

	private LazyViewPager mCustomViewPager;
	private TextView myRepairText;
	private TextView publicRepairText;
	private TextView prosonalRepairText;
	private TextView overText;
	private TextView cancleText;

	/**
	 * Labels in the same order as mList, which setTextc and onClick rely on.
	 */
	private ArrayList<TextView> textList;
	private LoginAndRegistAdapter mLoginAndRegistAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		mList = new ArrayList<Fragment>();
		InitTopView.initTop("我的预约", this);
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

		textList = new ArrayList<TextView>();
		textList.add(myRepairText);
		textList.add(publicRepairText);
		textList.add(prosonalRepairText);
		textList.add(overText);
		textList.add(cancleText);

		mList.add(oneF);
		mList.add(twoF);
		mList.add(three);
		mList.add(four);
		mList.add(five);

		mLoginAndRegistAdapter = new LoginAndRegistAdapter(
				getSupportFragmentManager(), mList);

		mCustomViewPager.setAdapter(mLoginAndRegistAdapter);
		// Opens on the first tab without a scroll animation.
		mCustomViewPager.setCurrentItem(0, false);
		mCustomViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {
				// Swipes reach the labels only through this callback.
				setTextc(index);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Each label id maps to a fixed page index, and the label is restyled here directly rather
		// than left to the page listener.
		switch (id) {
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
	 * Restyles every label: the one at index gets green text and the assa_choice background, and
	 * all others get deep_black text and assa_unchoice; an index outside 0 to 4 leaves all five
	 * unselected.
	 */
	private void setTextc(int index) {
		for (int i = 0; i < textList.size(); i++) {
			TextView text = textList.get(i);
			if (i == index) {
				text.setTextColor(getResources().getColor(R.color.green));
				text.setBackgroundResource(R.drawable.assa_choice);
			} else {
				text.setTextColor(getResources().getColor(R.color.deep_black));
				text.setBackgroundResource(R.drawable.assa_unchoice);
			}
		}
	}
}
