/*
 * Shows the details of one service worker. onCreate reads workerId and the coordinates from the
 * launching Intent, binds the views in initView, then toGetData posts all three to
 * App/workerDetail.html through ConnectUtil. When the reply has code 10000, the callback fills the
 * text views, loads the head and company pictures, and turns on as many star images as the integer
 * score. The callback also stores the type id and head picture path in fields that the click
 * handlers read later: tapping the head opens ImagePagerActivity on that picture, and the commit
 * button opens BookInfoActivity with the type id and worker id.
 */
package com.dralezo.qinlaile.activity.homeserve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.IsLoginUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;
import com.dralezo.qinlaile.activity.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerPersonalDetailActivity extends Activity implements View.OnClickListener {

	private TextView companyNameText, companyLocation, distance, jiguanText,serverPersonalNameText, ageText, jinianText,scoreText;
	private CircleImageView headImg;
	private ImageView star1,star2,star3,star4,star5,companyIcon;
	/**
	 * Holds the five star views in order, so index i is star number i+1. The score loop in the
	 * success callback relies on this.
	 */
	private List<ImageView> starList;
	/**
	 * serverPersonalId holds the worker's type_id from the reply and is sent on as "typeId" when
	 * booking. It stays null until the reply arrives.
	 */
	private String companyName, companyAddress, lon, lat, userHeadPath,workerId,serverPersonalId;
	private String userName, userAge, userJg, userJy, distanceStr, typeId;
    private String companyIconPath;
    private XUtilsImageLoader mImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serverpersonal_detail);
		Intent intent = getIntent();
		// These three extras are the values toGetData sends to the server as its request
		// parameters.
		workerId = intent.getStringExtra("workerId");
		lon = intent.getStringExtra("longitude");
		lat = intent.getStringExtra("latitude");
        mImageLoader = MyApplication.getInstance().mImageLoader;
		// initView must run before toGetData, because the success callback writes into the views
		// and into starList.
		initView();
		toGetData();
	}
	
	//请求服务人员详情
	private void toGetData() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("workerId", workerId);
		paramsMap.put("longitude", lon);
		paramsMap.put("latitude", lat);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,"App/workerDetail.html", this, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							// Only code 10000 updates the screen; any other code leaves the layout
							// as it was inflated.
							if (json.getInt("code") == 10000) {
								JSONObject workerInfo = json.getJSONObject("workerInfo");
								String name = workerInfo.getString("name");
								serverPersonalNameText.setText(name);
								// The title bar is built from the worker's name, so it can only be
								// set once the reply has arrived.
								InitTopView.initTop(name+"详情", ServerPersonalDetailActivity.this);
								serverPersonalId = workerInfo.getString("type_id");
                                // Kept in the field path so that onClick can open the same picture
                                // full size.
                                path = workerInfo.getString("headpic");
                                mImageLoader.display(headImg, "http://www.homeservice.example/"+path, false);
								companyNameText.setText(workerInfo.getString("company_name"));
								companyLocation.setText(workerInfo.getString("house_addr"));
								distance.setText(workerInfo.getString("distance"));
								jiguanText.setText(workerInfo.getString("native_place"));
								ageText.setText(workerInfo.getString("age"));
								jinianText.setText(workerInfo.getString("experience"));
                                String housPic = workerInfo.getString("house_headpic");
                                mImageLoader.display(companyIcon, "http://www.homeservice.example/"+housPic, false);
                                String score = workerInfo.getString("score");
                                // The score is shown with ".0分" appended, so "4" is shown as
                                // "4.0分". The loop below also needs it to be a whole-number
                                // string.
                                scoreText.setText(score+".0分");
                                // Example: a score of "3" sets starList 0, 1 and 2 to the filled
                                // star drawable and leaves the last two with the images from the
                                // layout.
                                for (int i = 0; i < Integer.valueOf(score); i++) {
									starList.get(i).setImageResource(R.drawable.star);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {

					}
				}, 1, "正在为你获取服务人员详情");

	}

	public void initView() {
		star1 = (ImageView) findViewById(R.id.nostar1);
		star2 = (ImageView) findViewById(R.id.nostar2);
		star3 = (ImageView) findViewById(R.id.nostar3);
		star4 = (ImageView) findViewById(R.id.nostar4);
		star5 = (ImageView) findViewById(R.id.nostar5);
		scoreText = (TextView) findViewById(R.id.serverp_d_score);
		// The stars are added from star1 to star5 so that the list order matches the order in
		// which the score fills them.
		starList = new ArrayList<ImageView>();
		starList.add(star1);
		starList.add(star2);
		starList.add(star3);
		starList.add(star4);
		starList.add(star5);
		serverPersonalNameText = (TextView) findViewById(R.id.serverp_d_name);
		companyNameText = (TextView) findViewById(R.id.serverp_d_companyname);
		companyLocation = (TextView) findViewById(R.id.serverp_d_companydizi);
		distance = (TextView) findViewById(R.id.serverp_d_distance);
		jiguanText = (TextView) findViewById(R.id.serverp_d_jiguan);
		ageText = (TextView) findViewById(R.id.serverp_d_age);
		jinianText = (TextView) findViewById(R.id.serverp_d_jinian);
		companyIcon = (ImageView) findViewById(R.id.company_icon);
		headImg = (CircleImageView) findViewById(R.id.serverp_d_head);
		headImg.setOnClickListener(this);
		findViewById(R.id.serverp_d_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Booking only starts when judeLogin returns true; when it returns false this
				// handler does nothing more.
				if (IsLoginUtil.judeLogin(ServerPersonalDetailActivity.this)) {
					Intent intent = new Intent(ServerPersonalDetailActivity.this, BookInfoActivity.class);
					// Both values come from fields: typeId is filled by the detail reply, and
					// workerId comes from the launching Intent.
					intent.putExtra("typeId", serverPersonalId);
					intent.putExtra("workerId", workerId);
					startActivity(intent);
				}
			}
		});
	}
    protected String path;
    @Override
    public void onClick(View v) {
        // Builds a list with a single URL, so the pager opens on index 0 with the head picture
        // that was last loaded into path.
        List<String> aryList = new ArrayList<String>();
        aryList.add("http://www.homeservice.example/"+path);
        Intent intentToImgPage = new Intent(this, ImagePagerActivity.class);
        // The cast makes putExtra pass the list through its Serializable overload.
        intentToImgPage.putExtra("image_urls", (ArrayList<String>)aryList);
        intentToImgPage.putExtra("image_index", 0);
        startActivity(intentToImgPage);
    }
}
