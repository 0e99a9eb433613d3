/*
 * Collects a star rating, a written review and up to three photos for one order and posts them to
 * the server. The rating listener keeps stars and a label in step, the photo slots launch a
 * multi-image picker whose result fills path, bitmapList and the three ImageViews, and the submit
 * button checks the input. With photos, a background thread turns bitmapList into one
 * comma-separated Base64 string and hands it to handler, which calls submitEvaluation on the main
 * thread; without photos, submitEvaluation runs at once with null images. Any parsed reply
 * finishes the activity, and only code 10000 sets result 10002 first.
 */
package com.dralezo.qinlaile.activity.associator.my_order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.choicesamepic.MultiImageSelectorActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.util.BitmapUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderEvaluate extends Activity implements View.OnClickListener {
	RatingBar evaluate_star;
	EditText order_desc;
	TextView order_evaluate;
	ImageView img1, img2, img3;
	TextView order_evaluate_submit;
	/**
	 * Starts at 1, so a user who never touches the rating bar passes the zero check on submit.
	 */
	float stars = 1;
	private Activity activity;
	/**
	 * Decoded photos in the same order as path; the encoding thread reads them by the indices of
	 * path.
	 */
	private List<Bitmap> bitmapList;
	private List<ImageView> imageList;
	String order_id;

	private XUtilsImageLoader mImageLoader;

	/**
	 * Paths picked last time, which are also passed back to the picker as its starting selection.
	 */
	private ArrayList<String> path = new ArrayList<String>();

	// 发送部分
	private StringBuffer buf;

	/**
	 * Owns the progress dialog shown on submit, and both callbacks dismiss it through this
	 * instance, while the request itself goes through a new ConnectUtil.
	 */
	private ConnectUtil utils;

	/**
	 * Created with the activity on the main thread, so messages from the encoding thread run
	 * submitEvaluation there; what 1 carries the joined image string in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				submitEvaluation((String) msg.obj);
				break;
			}

		}
	};
	String bitmapStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_evaluate);
		InitTopView.initTop("预约评价", this);
		activity = this;

		// Null when the caller passed no order_id extra; it is sent to the server unchanged.
		order_id = getIntent().getStringExtra("order_id");
		System.out.println(order_id);

		bitmapList = new ArrayList<Bitmap>();
		imageList = new ArrayList<ImageView>();

		mImageLoader = MyApplication.getInstance().mImageLoader;

		buf = new StringBuffer();
		utils = new ConnectUtil();
		initView();
		initEvent();
	}

	public void initView() {
		evaluate_star = (RatingBar) findViewById(R.id.evaluate_star);
		order_desc = (EditText) findViewById(R.id.order_desc);
		order_evaluate = (TextView) findViewById(R.id.order_evaluate);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);

		imageList.add(img1);
		imageList.add(img2);
		imageList.add(img3);

		order_evaluate_submit = (TextView) findViewById(R.id.order_evaluate_submit);

	}

	public void initEvent() {
		evaluate_star
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						stars = rating;
						// Ratings are compared exactly, so a half step such as 2.5 would fall to
						// the last branch and show the top label.
						if (rating == 0) {
							order_evaluate.setText("");
						} else if (rating == 1) {
							order_evaluate.setText("  差");
						} else if (rating == 2) {
							order_evaluate.setText(" 一般");
						} else if (rating == 3) {
							order_evaluate.setText(" 满意");
						} else if (rating == 4) {
							order_evaluate.setText("很满意");
						} else {
							order_evaluate.setText("非常满意");
						}
					}
				});

		order_desc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The toast fires only when the length is exactly 200, not for every character
				// past that.
				if (order_desc.getText().length() == 200) {
					ToastUtil.mackToastLONG("已达到输入字数上限",
							getApplicationContext());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		order_evaluate_submit.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
	}

	/**
	 * 提交评价
	 */

	public void submitEvaluation(String images) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", "3");
		paramsMap.put("order_id", order_id);
		// Sent as a float string; for example, 4 stars becomes "4.0".
		paramsMap.put("star", stars + "");
		paramsMap.put("content", order_desc.getText().toString());
		paramsMap.put("imgs", images);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/serviceComment.html?act=comment", activity, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// Closes the dialog opened in onClick.
						utils.progressDismiss();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							String message = json.getString("message");
							ToastUtil.mackToastLONG(message, activity);
							if (code == 10000) {
								Intent intent = new Intent();
								setResult(10002, intent);
							}
							// Finishes on any parsed reply, so a code other than 10000 shows the
							// server message and still leaves the screen; a parse error keeps it
							// open.
							activity.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						utils.progressDismiss();
					}
				}, 0, "正努力为您提交。请稍后");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img1:
		case R.id.img2:
		case R.id.img3:

			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
			// 最大可选择个数.
			intent.putExtra("max_select_count", 3);
			// The current paths make the picker start with them selected, and its result then
			// replaces them entirely.
			if (path != null && path.size() > 0) {
				intent.putExtra("default_list", path);
			}
			startActivityForResult(intent, 5);

			break;
		case R.id.order_evaluate_submit:
			if (stars == 0) {
				ToastUtil.mackToastLONG("请填写评星数", getApplicationContext());
			} else if (order_desc.getText().toString().length() == 0) {
				ToastUtil.mackToastLONG("请填写评价信息", getApplicationContext());
			} else {
				utils.showProgressDialog(this, "正在为你提交", 0);
				// With no photos the request goes out at once with null images, skipping the
				// thread.
				if (path.size() == 0) {
					submitEvaluation(null);
				} else {
					new Thread() {

						@Override
						public void run() {
							if (buf.length() >= 1) {
								buf.delete(0, buf.length());
							}
							for (int i = 0; i < path.size(); i++) {

								// Commas go only between entries, so three photos give "a,b,c"
								// with no trailing comma.
								if (i != path.size() - 1) {
									bitmapStr = BitmapUtil
											.getImageBase64(bitmapList.get(i))
											+ ",";
								} else {
									bitmapStr = BitmapUtil
											.getImageBase64(bitmapList.get(i));
								}
								buf.append(bitmapStr);
							}
							Message msg = new Message();
							msg.obj = buf.toString();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's request code 5 is handled; a pick that returns no data leaves the old
		// photos as they were.
		if (data != null && requestCode == 5) {
			/**
			 * 选择发送图片
			 */
			path.clear();
			path = data
					.getStringArrayListExtra("select_result");
			bitmapList.clear();
			// Slots before path.size() show photos, the slot at path.size() shows the add icon,
			// and later slots are hidden: two photos fill img1 and img2 and put the add icon in
			// img3, while zero photos leave only img1 visible, as the add icon.
			for (int i = 0; i < imageList.size(); i++) {
				if (i < path.size()) {
					imageList.get(i).setVisibility(View.VISIBLE);
					// Scaled down, the longer side at most 1280 pixels, so three camera photos fit in
					// memory. decodeFile returns null when the file cannot be decoded.
					Bitmap bitmap = BitmapUtil.decodeFile(path.get(i), 1280);
					bitmapList.add(bitmap);
					mImageLoader.display(imageList.get(i), path.get(i), false);
				} else if (i == path.size()) {
					imageList.get(i).setVisibility(View.VISIBLE);
					imageList.get(i).setImageResource(R.drawable.add_img);
				} else {
					imageList.get(i).setVisibility(View.GONE);
				}
			}
		}
	}

}
