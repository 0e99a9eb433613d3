/*
 * Shows the login and registration pages in a two-page swipe container, with two tab labels above
 * it that switch between the pages. onCreate creates the page list, then finds the views and
 * builds the adapter, then attaches the click listeners. The login page is index 0 and the
 * register page is index 1, which is the order the tab handler depends on.
 */
package com.dralezo.qinlaile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.LoginAndRegistAdapter;
import com.dralezo.qinlaile.activity.view.CustomViewPager;

import java.util.ArrayList;

public class LoginAndRegistActivity extends FragmentActivity implements View.OnClickListener {
	private TextView loginBtn, registBtn;
	private CustomViewPager mCustomViewPager;
	private ArrayList<Fragment> mList;
	private LoginFragment mLoginFragment;
	private RegistFragment mRegistFragment;
	private LoginAndRegistAdapter mLoginAndRegistAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_and_regist);
		// The list has to exist before initView adds the pages to it, because the adapter receives
		// this same list.
		mList = new ArrayList<Fragment>();
		initView();
		initEvent();
	}

	private void initEvent() {
		loginBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
	}

	private void initView() {
		loginBtn = (TextView) findViewById(R.id.login);
		registBtn = (TextView) findViewById(R.id.regist);
		mCustomViewPager = (CustomViewPager) findViewById(R.id.login_and_regist_viewpager);
		mLoginFragment = new LoginFragment();
		mRegistFragment = new RegistFragment();
		// The order of the adds sets the page indices that onClick uses: login is 0 and register
		// is 1.
		mList.add(mLoginFragment);
		mList.add(mRegistFragment);
		// On the first pass the field is still null, so onCreate always builds a new adapter here.
		if (mLoginAndRegistAdapter == null) {
			mLoginAndRegistAdapter = new LoginAndRegistAdapter(getSupportFragmentManager(), mList);
		}
		mCustomViewPager.setAdapter(mLoginAndRegistAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.login:
			mCustomViewPager.setCurrentItem(0);
			loginBtn.setTextColor(getResources().getColor(R.color.green));
			registBtn.setTextColor(getResources().getColor(R.color.deep_black));
			loginBtn.setBackgroundResource(R.drawable.classify_img1);
			registBtn.setBackgroundResource(R.drawable.classify_img2);
			break;
		case R.id.regist:
			mCustomViewPager.setCurrentItem(1);
			loginBtn.setTextColor(getResources().getColor(R.color.deep_black));
			registBtn.setTextColor(getResources().getColor(R.color.green));
			loginBtn.setBackgroundResource(R.drawable.classify_img2);
			registBtn.setBackgroundResource(R.drawable.classify_img1);
			break;
		default:
			break;
		}

	}
}
