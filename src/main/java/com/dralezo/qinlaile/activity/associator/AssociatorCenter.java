/*
 * Member centre screen that builds a profile page from values stored through SHPUtils: avatar,
 * name, phone, bound community and worker flag. Each menu row opens its own activity. The settings
 * row is opened for a result, and any returned Intent makes the screen reload the avatar, name and
 * community labels.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.associator.ding_dan.OrderActivity;
import com.dralezo.qinlaile.activity.associator.my_order.MyOrderActivity;
import com.dralezo.qinlaile.activity.associator.my_repair.MyRepairActivity;
import com.dralezo.qinlaile.activity.associator.server_order.ServerOrderActivity;
import com.dralezo.qinlaile.activity.setting.SettingActivity;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;
import com.dralezo.qinlaile.activity.view.CircleImageView;

import java.util.ArrayList;

public class AssociatorCenter extends Activity implements View.OnClickListener {

	private TextView XiaoquNameText, xiaoquDIziText, userNameText, userPhoneText;
	private CircleImageView userHead;

	/**
	 * isworker holds the stored is_house_worker value; only the string "1" counts as a worker.
	 */
	private String userheadpath, isworker;
	private XUtilsImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.associator_center);
		InitTopView.initTop("会员中心", this);

		// The loader is shared through the MyApplication singleton rather than created per screen.
		mImageLoader = MyApplication.getInstance().mImageLoader;
		isworker = SHPUtils.getParame(this, "is_house_worker");
		InitView();

	}

	private void InitView() {

		findViewById(R.id.to_setting).setOnClickListener(this);
		userNameText = (TextView) findViewById(R.id.user_name);
		userHead = (CircleImageView) findViewById(R.id.ass_userhead);
		userheadpath = SHPUtils.getParame(this, "userheadpath");
		// The stored path may be null, empty or the literal text "null"; in any of those cases no
		// image is loaded and the avatar gets no click listener.
		if (!"null".equals(userheadpath) && userheadpath != null && !"".equals(userheadpath)) {
			mImageLoader.display(userHead, userheadpath.contains("http") ? userheadpath
					: "http://www.service-host.example/" + userheadpath, false);
			userHead.setOnClickListener(this);
		}

		String userName = SHPUtils.getParame(this, "username");
		userNameText.setText(userName);

		userPhoneText = (TextView) findViewById(R.id.user_phone);
		userPhoneText.setText(SHPUtils.getParame(this, "phone_num"));

		XiaoquNameText = (TextView) findViewById(R.id.xiaoqu_name);
		xiaoquDIziText = (TextView) findViewById(R.id.xiaoqu_dizi);

		// When no community is stored, either null or the literal "null", both labels fall back to
		// fixed hint text.
		String country_name = SHPUtils.getParame(this, "country_name");
		if (!"null".equals(country_name) && country_name != null) {

			XiaoquNameText.setText(country_name);

			// The address label joins province, city and detail values directly with no
			// separators.
			xiaoquDIziText.setText(SHPUtils.getParame(this, "province_name") + SHPUtils.getParame(this, "city_name")
					+ SHPUtils.getParame(this, "detail_location"));
		} else {

			XiaoquNameText.setText("没有绑定小区，请到个人设置绑定");
			xiaoquDIziText.setText("请到个人设置绑定");
		}

		findViewById(R.id.residential_bulletin).setOnClickListener(this);
		findViewById(R.id.my_order).setOnClickListener(this);
		findViewById(R.id.my_reservation).setOnClickListener(this);
		findViewById(R.id.i_repair).setOnClickListener(this);
		findViewById(R.id.receipt_address).setOnClickListener(this);
		findViewById(R.id.team_introduction).setOnClickListener(this);
		findViewById(R.id.complaints_suggestions).setOnClickListener(this);
		findViewById(R.id.contact_us).setOnClickListener(this);
		findViewById(R.id.settled_application).setOnClickListener(this);

		// The service order entry is only shown to house workers
		LinearLayout serverLin = (LinearLayout) findViewById(R.id.server_order);
		// Any value other than "1", including null, hides the row, so it takes up no space and
		// cannot be clicked.
		if (!"1".equals(isworker)) {
			serverLin.setVisibility(View.GONE);
		} else {

			serverLin.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Made for every click, but only the rows that use setClass start it; the avatar case
		// builds its own Intent.
		Intent intent = new Intent();
		switch (id) {
		case R.id.to_setting:
			intent.setClass(this, SettingActivity.class);
			// Request code 10003 is sent, but onActivityResult does not check it and reacts to any
			// result that carries data.
			startActivityForResult(intent, 10003);
			break;
		case R.id.ass_userhead:
			ArrayList<String> aryList = new ArrayList<String>();
			String headPath = SHPUtils.getParame(this, "userheadpath");
			// Builds a one-item list using the same prefix rule as InitView, then opens the pager
			// at index 0.
			aryList.add(headPath != null && headPath.contains("http") ? headPath : "http://www.service-host.example/" + headPath);
			Intent intentToImgPage = new Intent(this, ImagePagerActivity.class);
			intentToImgPage.putExtra("image_urls", aryList);
			intentToImgPage.putExtra("image_index", 0);
			startActivity(intentToImgPage);
			break;
		case R.id.residential_bulletin:// 小区简报
			intent.setClass(this, ResidentialBulletinActivity.class);
			startActivity(intent);
			break;
		case R.id.i_repair:// 我的报修
			intent.setClass(this, MyRepairActivity.class);
			startActivity(intent);
			break;
		case R.id.my_reservation:// 我的预约
			intent.setClass(this, MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.my_order:// 我的订单
			intent.setClass(this, OrderActivity.class);
			startActivity(intent);
			break;
		case R.id.receipt_address:// 收货地址
			intent.setClass(this, ReceiptAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.server_order:// 服务订单
			intent.setClass(this, ServerOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.team_introduction:// 团队介绍
			intent.setClass(this, TeamIntroductionActivity.class);
			startActivity(intent);
			break;
		case R.id.complaints_suggestions:
			intent.setClass(this, ComplaintsSuggestionsActivity.class);
			startActivity(intent);
			break;
		case R.id.contact_us:// 联系我们
			intent.setClass(this, ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.settled_application:// 入驻申请
			intent.setClass(this, SettledApplicationActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not inspected; any non-null Intent causes a refresh.
		if (null != data) {
			// The imgStr extra is treated as a path on the service host; if it is absent the value
			// is null, which differs from "null" and still gets loaded.
			String userheadpath = data.getStringExtra("imgStr");
			if (!"null".equals(userheadpath)) {
				mImageLoader.display(userHead, "http://www.service-host.example/" + userheadpath, false);
			}
			// Name and community labels are read again from storage rather than from the returned
			// Intent, so they show whatever the settings screen saved.
			String userName = SHPUtils.getParame(this, "username");
			userNameText.setText(userName);

			String country_name = SHPUtils.getParame(this, "country_name");
			if (!"null".equals(country_name) && country_name != null) {
				XiaoquNameText.setText(country_name);

				xiaoquDIziText.setText(SHPUtils.getParame(this, "province_name") + SHPUtils.getParame(this, "city_name")
						+ SHPUtils.getParame(this, "detail_location"));
			} else {
				XiaoquNameText.setText("没有绑定小区，请到个人设置绑定");
				xiaoquDIziText.setText("请到个人设置绑定");
			}
		}
	}

}
