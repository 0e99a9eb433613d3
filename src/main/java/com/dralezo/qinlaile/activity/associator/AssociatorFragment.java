/*
 * Member-center screen that shows the user's community address, phone, name and head picture from
 * values read through SHPUtils, and routes taps on its menu entries to other activities. onCreate
 * keeps the host activity, onCreateView inflates the layout and wires listeners in InitView, and
 * setData fills the views; setData uses views found in InitView, so it must run after
 * onCreateView. idBinded, set by setData, decides whether the community row opens SettingActivity
 * or BindingLocationActivity. Settings is started for result with code 10003, and onActivityResult
 * refreshes picture, name and address when data comes back.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.BindingLocationActivity;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.associator.ding_dan.OrderActivity;
import com.dralezo.qinlaile.activity.associator.my_order.MyOrderActivity;
import com.dralezo.qinlaile.activity.associator.my_repair.MyRepairActivity;
import com.dralezo.qinlaile.activity.associator.server_order.ServerOrderActivity;
import com.dralezo.qinlaile.activity.community_forum.CommunityForumActivity;
import com.dralezo.qinlaile.activity.setting.SettingActivity;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;
import com.dralezo.qinlaile.activity.view.CircleImageView;

import java.util.ArrayList;

public class AssociatorFragment extends Fragment implements View.OnClickListener{
	private Activity activity;
	private View view;
	private CircleImageView userHead;
	private TextView userPhoneText, XiaoquDIziText, XiaoquNameText,
			userNameText,topTitle;
	private LinearLayout serverLin;
	private XUtilsImageLoader mImageLoader;
	private String userheadpath, isworker;
	/**
	 * True only when setData finds a non-null, non-empty country_name; onClick reads it for the
	 * community row.
	 */
	private boolean idBinded;
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the SHPUtils reads and the intents built in setData and onClick.
		activity=getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.associator_center, container, false);
		mImageLoader = MyApplication.getInstance().mImageLoader;
		InitView();
		return view;
	}

	private void InitView() {
		RelativeLayout backBtn = (RelativeLayout) view.findViewById(R.id.left_back_btn);
		// The shared top bar's back button is hidden on this screen.
		backBtn.setVisibility(View.GONE);

		RelativeLayout locationRela=(RelativeLayout) view.findViewById(R.id.xiaoqu_rela);

		locationRela.setOnClickListener(this);
		topTitle = (TextView) view.findViewById(R.id.top_title);
		topTitle.setText("会员");
		view.findViewById(R.id.to_setting).setOnClickListener(this);
		view.findViewById(R.id.community_forum_lin).setOnClickListener(this);
		userNameText = (TextView) view.findViewById(R.id.user_name);
		userHead = (CircleImageView) view.findViewById(R.id.ass_userhead);
		view.findViewById(R.id.my_post).setOnClickListener(this);
		userPhoneText = (TextView) view.findViewById(R.id.user_phone);
		XiaoquNameText = (TextView) view.findViewById(R.id.xiaoqu_name);
		XiaoquDIziText = (TextView) view.findViewById(R.id.xiaoqu_dizi);
		view.findViewById(R.id.residential_bulletin).setOnClickListener(this);
		view.findViewById(R.id.my_order).setOnClickListener(this);
		view.findViewById(R.id.my_reservation).setOnClickListener(this);
		view.findViewById(R.id.i_repair).setOnClickListener(this);
		view.findViewById(R.id.receipt_address).setOnClickListener(this);
		view.findViewById(R.id.team_introduction).setOnClickListener(this);
		view.findViewById(R.id.complaints_suggestions).setOnClickListener(
				this);
		view.findViewById(R.id.contact_us).setOnClickListener(this);
		view.findViewById(R.id.settled_application).setOnClickListener(this);
		// Found here, but its click listener is set in setData only when the user is a worker.
		serverLin = (LinearLayout) view.findViewById(R.id.server_order);
	}
	public void setData() {
		isworker = SHPUtils.getParame(activity, "is_house_worker");
		// Only the stored value "1" shows the server-order entry; any other value, or none, hides
		// it and leaves it without a listener.
		if (!"1".equals(isworker)) {
			serverLin.setVisibility(View.GONE);
		} else {
			serverLin.setVisibility(View.VISIBLE);
			serverLin.setOnClickListener(this);
		}
		String country_name = SHPUtils.getParame(activity, "country_name");
		// Both checks must pass: null fails the second and "" the first. The address joins city,
		// district, community name and detail location with no separators.
		if (!"".equals(country_name) && country_name != null) {
			idBinded = true;
			String district = SHPUtils.getParame(activity, "district");
			XiaoquNameText.setText(country_name);
			XiaoquDIziText.setText((SHPUtils.getParame(activity, "city_name")
					+ district
					+ SHPUtils.getParame(activity, "country_name") + SHPUtils
					.getParame(activity, "detail_location")));
		} else {
			idBinded = false;
			XiaoquNameText.setText("没有绑定小区，请绑定地址");
			XiaoquDIziText.setText("请绑定地址");
		}
		userPhoneText.setText(SHPUtils.getParame(activity, "phone_num"));
		String userName = SHPUtils.getParame(activity, "username");
		userNameText.setText(userName);
		userheadpath = SHPUtils.getParame(activity, "userheadpath");
		// A stored path without "http" is taken as relative and prefixed with the server base; a
		// full URL is used as is, and null stays null.
		if (null!=userheadpath && !userheadpath.contains("http")) {
			userheadpath = "http://www.app-server.example/" + userheadpath;
		}
		mImageLoader.display(userHead, userheadpath, false);
		userHead.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Most cases only set the class on this shared Intent; cases that need extras build their
		// own.
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
			case R.id.to_setting:
				intent.setClass(activity, SettingActivity.class);
				// 10003 must match the check in onActivityResult for the refresh to run.
				startActivityForResult(intent, 10003);
				break;
			case R.id.ass_userhead:
				ArrayList<String> aryList = new ArrayList<String>();
				// The pager gets a one-element list opened at index 0. As in setData, a path
				// already containing "http" is used as is.
				String headPath = SHPUtils.getParame(activity, "userheadpath");
				aryList.add(headPath != null && headPath.contains("http") ? headPath
						: "http://www.app-server.example/" + headPath);
				Intent intentToImgPage = new Intent(activity,
						ImagePagerActivity.class);
				intentToImgPage.putExtra("image_urls",
						aryList);
				intentToImgPage
						.putExtra("image_index", 0);
				startActivity(intentToImgPage);
				break;
			case R.id.xiaoqu_rela:
				Intent postbindLoation = new Intent();
				// Once a community is bound the row leads to settings; otherwise it opens the
				// binding screen.
				if (idBinded) {
					postbindLoation.setClass(activity, SettingActivity.class);
				} else {
					postbindLoation.setClass(activity,
							BindingLocationActivity.class);
					postbindLoation.putExtra("type", 1);
				}
				startActivity(postbindLoation);
				break;
			case R.id.residential_bulletin:
				intent.setClass(activity, ResidentialBulletinActivity.class);
				startActivity(intent);
				break;
			case R.id.community_forum_lin:
				Intent communityIntent = new Intent(activity,
						CommunityForumActivity.class);
				// The forum is opened with type 1 here and type 5 for my_post below, which tells
				// the two entries apart.
				communityIntent.putExtra("type", 1);
				startActivity(communityIntent);
				break;
			case R.id.i_repair:
				intent.setClass(activity, MyRepairActivity.class);
				startActivity(intent);
				break;
			// my_reservation opens MyOrderActivity, while my_order opens OrderActivity.
			case R.id.my_reservation:
				intent.setClass(activity, MyOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.my_order:
				intent.setClass(activity, OrderActivity.class);
				startActivity(intent);
				break;
			case R.id.my_post:
				Intent postIntent = new Intent(activity,
						CommunityForumActivity.class);
				postIntent.putExtra("type", 5);
				startActivity(postIntent);
				break;
			case R.id.receipt_address:
				intent.setClass(activity, ReceiptAddressActivity.class);
				startActivity(intent);
				break;
			case R.id.server_order:
				intent.setClass(activity, ServerOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.team_introduction:
				intent.setClass(activity, TeamIntroductionActivity.class);
				startActivity(intent);
				break;
			case R.id.complaints_suggestions:
				intent.setClass(activity,
						ComplaintsSuggestionsActivity.class);
				startActivity(intent);
				break;
			case R.id.contact_us:
				intent.setClass(activity, ContactUsActivity.class);
				startActivity(intent);
				break;
			case R.id.settled_application:
				intent.setClass(activity, LiebieActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no data returned nothing is refreshed, even for 10003.
		if (data != null) {
			if (requestCode == 10003) {
				String userheadpath = data.getStringExtra("imgStr");
				// The literal string "null" means no new picture; any other value is treated as a
				// relative path and prefixed with the server base.
				if (!"null".equals(userheadpath)) {
					mImageLoader.display(userHead,
							"http://www.app-server.example/" + userheadpath, false);
					userHead.setOnClickListener(this);
				}
				// The name is reread from SHPUtils rather than taken from the returned intent.
				String userName = SHPUtils.getParame(activity, "username");
				userNameText.setText(userName);
			}
			// The address is refreshed for any request code that returns data. This format uses
			// province, city and detail location, unlike setData; with no community the hint shows.
			String country_name = SHPUtils.getParame(activity, "country_name");
			if (!"".equals(country_name) && country_name != null) {
				XiaoquNameText.setText(country_name);
				XiaoquDIziText
						.setText(SHPUtils.getParame(activity, "province_name")
								+ SHPUtils.getParame(activity, "city_name")
								+ SHPUtils.getParame(activity, "detail_location"));
			} else {
				XiaoquNameText.setText("没有绑定小区，请绑定地址");
				XiaoquDIziText.setText("请绑定地址");
			}
		}
	}
}
