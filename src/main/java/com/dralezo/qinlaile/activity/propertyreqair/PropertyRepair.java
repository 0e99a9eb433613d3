/*
 * Hosts two repair tabs in a CustomViewPager, with PublicReFragment at index 0 and
 * PersonalReFragment at index 1. The two tab labels switch the page and swap their colours and
 * backgrounds. The same click handler also closes the activity or opens AssociatorCenter for the
 * back and member-centre button ids.
 */
package com.dralezo.qinlaile.activity.propertyreqair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.LoginAndRegistAdapter;
import com.dralezo.qinlaile.activity.associator.AssociatorCenter;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class PropertyRepair extends FragmentActivity implements View.OnClickListener{
	private TextView topTitle, publicRe_text,personalRe_text;
	private CustomViewPager mViewPager;
	private Fragment publicReFragment,personalReFragment;
	private List<Fragment> mList;
	private LoginAndRegistAdapter  mPReqairAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.propertyreqair);
		// The list must exist before initView adds the fragments to it.
		mList = new ArrayList<Fragment>();
		initView();
		initEvent();
	}
	private void initEvent() {
		publicRe_text.setOnClickListener(this);
		personalRe_text.setOnClickListener(this);
	}
	private void initView() {
		InitTopView.initTop("物业报修", PropertyRepair.this);
		publicRe_text = (TextView) findViewById(R.id.public_reqair);
		personalRe_text = (TextView) findViewById(R.id.personal_reqair);
		mViewPager = (CustomViewPager) findViewById(R.id.propertyreqair_viewpager);
		publicReFragment = new PublicReFragment();
		personalReFragment = new PersonalReFragment();
		mList.add(publicReFragment);
		mList.add(personalReFragment);
		// The order of adding fixes the page indices that onClick relies on: 0 is public and 1 is
		// personal.
		mPReqairAdapter = new LoginAndRegistAdapter(getSupportFragmentManager(), mList);
		mViewPager.setAdapter(mPReqairAdapter);
		mViewPager.setCurrentItem(0);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.public_reqair:
			// The selected tab gets green text and classify_img1, and the other gets deep_black
			// text and classify_img2.
			mViewPager.setCurrentItem(0);
			publicRe_text.setTextColor(getResources().getColor(R.color.green));
			personalRe_text.setTextColor(getResources().getColor(R.color.deep_black));
			publicRe_text.setBackgroundResource(R.drawable.classify_img1);
			personalRe_text.setBackgroundResource(R.drawable.classify_img2);
			break;
		case R.id.personal_reqair:
			mViewPager.setCurrentItem(1);
			publicRe_text.setTextColor(getResources().getColor(R.color.deep_black));
			personalRe_text.setTextColor(getResources().getColor(R.color.green));
			personalRe_text.setBackgroundResource(R.drawable.classify_img1);
			publicRe_text.setBackgroundResource(R.drawable.classify_img2);
			break;
		case R.id.left_back_btn:
			PropertyRepair.this.finish();
			break;
		// Opens AssociatorCenter on top of this activity without finishing it.
		case R.id.to_huiyuancenter_btn:
			Intent mIntent = new Intent(getApplicationContext(),
					AssociatorCenter.class);
			startActivity(mIntent);
			break;
		}
	}
}
