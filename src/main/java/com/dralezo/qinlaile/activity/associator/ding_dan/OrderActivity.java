/*
 * Hosts six order fragments in a LazyViewPager and keeps six tab TextViews in step with the page
 * on show. Clicking a tab moves the pager to the matching index and restyles the tabs, and a swipe
 * restyles them through onPageSelected. textList and the fragment list share index positions, so
 * tab i highlights alongside page i.
 */
package com.dralezo.qinlaile.activity.associator.ding_dan;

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

public class OrderActivity extends FragmentActivity implements View.OnClickListener {

	private LazyViewPager mCustomViewPager;
	private LoginAndRegistAdapter mLoginAndRegistAdapter;
	private List<Fragment> mList;
	private TextView myRepairText;
	private TextView publicRepairText;
	private TextView prosonalRepairText;
	private List<TextView> textList;
	private int width;
	private TextView overText;
	private TextView cancleText;
	private TextView fahuoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		// Created before initView, which fills it with the fragments that go to the adapter.
		mList = new ArrayList<Fragment>();
		InitTopView.initTop("我的订单", this);
		initView();
		initEvent();

	}

	/**
	 * Must run after initView, because it registers listeners on the views found there. All six
	 * tabs share this activity's onClick.
	 */
	private void initEvent() {
		myRepairText.setOnClickListener(this);
		publicRepairText.setOnClickListener(this);
		prosonalRepairText.setOnClickListener(this);
		overText.setOnClickListener(this);
		cancleText.setOnClickListener(this);
		fahuoText.setOnClickListener(this);

	}

	private void initView() {
		mCustomViewPager = (LazyViewPager) findViewById(R.id.myrepair_viewpager);
		myRepairText = (TextView) findViewById(R.id.repair_all);
		publicRepairText = (TextView) findViewById(R.id.repair_public);
		prosonalRepairText = (TextView) findViewById(R.id.repair_personal);
		overText = (TextView) findViewById(R.id.repair_over);
		cancleText = (TextView) findViewById(R.id.repair_canle);
		fahuoText = (TextView) findViewById(R.id.repair_fahuo);
		textList = new ArrayList<TextView>();
		textList.add(myRepairText);
		textList.add(publicRepairText);
		textList.add(prosonalRepairText);
		// fahuoText is added at index 3, ahead of overText and cancleText, so its position matches
		// the fourth fragment and the index 3 that onClick uses for it.
		textList.add(fahuoText);
		textList.add(overText);
		textList.add(cancleText);

		MyOderOneFrag oneF = new MyOderOneFrag();
		MyOrderTwoFrag twoF = new MyOrderTwoFrag();
		MyOrderThreeFrag three = new MyOrderThreeFrag();
		MyOrderFourFrag four = new MyOrderFourFrag();
		MyOrderFiveFrag five = new MyOrderFiveFrag();
		MyOderSixFrag six = new MyOderSixFrag();
		mList.add(oneF);
		mList.add(twoF);
		mList.add(three);
		mList.add(four);
		mList.add(five);
		mList.add(six);

		// The adapter receives the fragments in list order, so pager index 1 is MyOrderTwoFrag.
		mLoginAndRegistAdapter = new LoginAndRegistAdapter(
				getSupportFragmentManager(), mList);
		mCustomViewPager.setAdapter(mLoginAndRegistAdapter);
		// Selects page 0 without animation. No tab styling is applied here, so the tabs keep their
		// initial look until setTextc first runs.
		mCustomViewPager.setCurrentItem(0, false);
		mCustomViewPager
				.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						setTextc(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each case moves the pager and highlights the same index. repair_fahuo maps to 3 and
		// repair_over to 4, following textList's order rather than the order of the fields.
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
			mCustomViewPager.setCurrentItem(4);
			setTextc(4);
			break;
		case R.id.repair_canle:
			setTextc(5);
			mCustomViewPager.setCurrentItem(5);
			break;
		case R.id.repair_fahuo:
			mCustomViewPager.setCurrentItem(3);
			setTextc(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the tab at index the green colour and the chosen background, and resets every other
	 * tab. An index outside 0–5 leaves all six tabs unselected.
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
