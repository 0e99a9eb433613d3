/*
 * Hosts three repair-list fragments (all, public and personal) in a LazyViewPager under a titled
 * top bar, with three tab TextViews above the pager. Tabs and fragments share the index order 0 to
 * 2. A tab click moves the pager to the same index, and a page change highlights the tab at that
 * index through setTextc.
 */
package com.dralezo.qinlaile.activity.associator.my_repair;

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

/**
 * 我的报修
 * 
 */
public class MyRepairActivity extends FragmentActivity implements
		android.view.View.OnClickListener {
	private TextView myRepairText;
	private TextView publicRepairText;
	private TextView prosonalRepairText;
	private LazyViewPager mCustomViewPager;
	private AllRepairFragment allRepairFragment;
	private PublicRepairFragment pubilcRepairFragment;
	private PersonalRepairFragment personalRepairFragment;
	private List<Fragment> mList;
	private LoginAndRegistAdapter mLoginAndRegistAdapter;
	private ArrayList<TextView> textList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrepair);
		// Must exist before initView, which adds the three fragments to it.
		mList = new ArrayList<Fragment>();
		InitTopView.initTop("我的报修", this);
		initView();
		initEvent();
	}

	// 初始化控件点击事件
	private void initEvent() {
		myRepairText.setOnClickListener(this);
		publicRepairText.setOnClickListener(this);
		prosonalRepairText.setOnClickListener(this);
	}

	// 初始化View
	private void initView() {
		mCustomViewPager = (LazyViewPager) findViewById(R.id.myrepair_viewpager);
		myRepairText = (TextView) findViewById(R.id.repair_all);
		publicRepairText = (TextView) findViewById(R.id.repair_public);
		prosonalRepairText = (TextView) findViewById(R.id.repair_personal);
		allRepairFragment = new AllRepairFragment();
		pubilcRepairFragment = new PublicRepairFragment();
		personalRepairFragment = new PersonalRepairFragment();
		// The order of adding fixes each fragment's page index, and it must stay aligned with the
		// order of textList below.
		mList.add(allRepairFragment);
		mList.add(pubilcRepairFragment);
		mList.add(personalRepairFragment);
		textList = new ArrayList<TextView>();
		textList.add(myRepairText);
		textList.add(publicRepairText);
		textList.add(prosonalRepairText);
		mLoginAndRegistAdapter = new LoginAndRegistAdapter(
				getSupportFragmentManager(), mList);
		mCustomViewPager.setAdapter(mLoginAndRegistAdapter);
		// Opens on the all-repairs page without a scroll animation.
		mCustomViewPager.setCurrentItem(0, false);
		mCustomViewPager
				.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Keeps the tab highlight in step when the user swipes between pages.
						setTextc(position);
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

	}

	// 标签点击事件
	@Override
	public void onClick(View v) {
		// Each tab moves the pager and calls setTextc itself, so the highlight changes on the
		// click; any other view falls to default and does nothing.
		int id = v.getId();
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

		default:
			break;
		}

	}

	// 设置textview颜色
	private void setTextc(int index) {
		// Only the tab at index gets the green text and the selected background; the rest are
		// reset, so an index outside 0 to 2 leaves no tab selected.
		for (int i = 0; i < textList.size(); i++) {
			TextView text = textList.get(i);
			if (i == index) {
				text.setTextColor(getResources()
						.getColor(R.color.green));
				text.setBackgroundResource(R.drawable.assa_choice);
			} else {
				text.setTextColor(getResources().getColor(
						R.color.deep_black));
				text.setBackgroundResource(R.drawable.assa_unchoice);
			}
		}
	}
}
