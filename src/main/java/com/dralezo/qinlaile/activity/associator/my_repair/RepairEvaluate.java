/*
 * Shows the repair rating screen, where the user gives a star rating and a written review and may
 * attach up to three photos before posting them for the repair id passed in the "rid" extra.
 * Tapping any photo slot opens the multi-image picker, and its result refills path, bitmapList and
 * the three slots. On submit, after the star and text checks, a progress dialog is shown. With no
 * photos the post goes out at once. Otherwise a background thread Base64-encodes the bitmaps into
 * buf and hands the comma-joined string to handler, which calls postEvaluation on the main thread.
 */
package com.dralezo.qinlaile.activity.associator.my_repair;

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

public class RepairEvaluate extends Activity implements View.OnClickListener{
	private Activity activity;
	String rid;
	RatingBar evaluate_star;
	TextView repair_evaluate, repair_evaluate_submit;
	ImageView img1, img2, img3;
	EditText repaie_desc;
	/**
	 * Holds the last rating reported by the bar and starts at 1 until the user moves it; submit
	 * refuses a value of 0.
	 */
	float starCount = 1f;
	private List<ImageView> imageList;
	/**
	 * Paths of the picked photos in pick order; each onActivityResult replaces the list with the
	 * picker's own result.
	 */
	private ArrayList<String> path = new ArrayList<>();
	private XUtilsImageLoader mImageLoader;
	/**
	 * Decoded bitmaps kept at the same index as path, so the encoder reads bitmapList.get(i) for
	 * path entry i.
	 */
	private List<Bitmap> bitmapList;
	/**
	 * Reused on every submit; the encoding thread empties it before appending, so a second submit
	 * does not resend the first one's images.
	 */
	private StringBuffer buf;
	/**
	 * Receives the comma-joined Base64 string from the encoding thread on the main thread. postEvaluation
	 * reads views, so it must run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				postEvaluation((String) msg.obj);
				break;
			}
		};
	};
	// 图片转成的Base64字符串
	String bitmapStr = null;
	/**
	 * This instance owns the submit progress dialog, and both of postEvaluation's callbacks
	 * dismiss it through this field.
	 */
	private ConnectUtil utils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrepair_evaluate);
		InitTopView.initTop("报修评价", RepairEvaluate.this);
		activity = RepairEvaluate.this;
		rid = getIntent().getStringExtra("rid");
		System.out.println(rid);
		bitmapList = new ArrayList<Bitmap>();
		imageList = new ArrayList<ImageView>();
		mImageLoader = MyApplication.getInstance().mImageLoader;
		buf = new StringBuffer();
		utils = new ConnectUtil();
		initView();
		initEvent();
	}
	public void initView(){
		evaluate_star = (RatingBar) findViewById(R.id.evaluate_star);
		repaie_desc = (EditText) findViewById(R.id.repaie_desc);
		repair_evaluate = (TextView) findViewById(R.id.repair_evaluate);
		
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		// The order img1, img2, img3 is the slot index that onActivityResult uses to match
		// pictures to views.
		imageList.add(img1);
		imageList.add(img2);
		imageList.add(img3);
		repair_evaluate_submit = (TextView) findViewById(R.id.repair_evaluate_submit);
	}
	public void initEvent(){
		evaluate_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			/**
			 * 记录评星数，并显示对应的评价文字
			 * 
			 * @param ratingBar
			 *            该RatingBar
			 * @param rating
			 *            评星数
			 */
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The label is picked by exact float comparison, and any value other than 0 to 4,
				// such as 5, falls through to the last branch.
				starCount = rating;
				if (rating == 0) {
					repair_evaluate.setText("");
				} else if (rating == 1) {
					repair_evaluate.setText("  差");
				} else if (rating == 2) {
					repair_evaluate.setText(" 一般");
				} else if (rating == 3) {
					repair_evaluate.setText(" 满意");
				} else if (rating == 4) {
					repair_evaluate.setText("很满意");
				} else {
					repair_evaluate.setText("非常满意");
				}
			}
		});
		repaie_desc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// It only shows a toast when the length is exactly 200; it does not stop further
				// input.
				if (repaie_desc.getText().length() == 200) {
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
		repair_evaluate_submit.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
	}
	/**
	 * Sends app_id, rid, star, content and imgs (null when no photo was picked). Once the reply
	 * parses, it shows the server message, sets result 10002 only for code 10000, and closes the
	 * screen whatever the code. If the JSON does not parse, the screen stays open. A network
	 * failure only dismisses the dialog, so the user can submit again.
	 */
	public void postEvaluation(String paths){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", "3");
		paramsMap.put("rid", rid);
		// The float is turned to text, so a rating of 4 is sent as "4.0".
		paramsMap.put("star", starCount + "");
		paramsMap.put("content", repaie_desc.getText().toString());
		paramsMap.put("imgs", paths);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/repairsComment.html?act=comment" ,  activity, paramsMap, new ConnectUtil.CallBack() {
			@Override
			public void onSuccessCallBack(String result) {
				utils.progressDismiss();
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					String message = json.getString("message");
					ToastUtil.mackToastLONG(message, activity);
					
					if (code == 10000) {
						setResult(10002, new Intent());
					}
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
		switch (v.getId()) {
		case R.id.img1:
		case R.id.img2:
		case R.id.img3:
			Intent intent = new Intent(RepairEvaluate.this,
					MultiImageSelectorActivity.class);
			// The picker is capped at three images, one for each slot.
			intent.putExtra("max_select_count", 3);
			if (path != null && path.size() > 0) {
				// Passes the current picks so the picker opens with them already selected.
				intent.putExtra("default_list", path);
			}
			// Request code 5 is the case that onActivityResult handles.
			startActivityForResult(intent, 5);
			break;
		case R.id.repair_evaluate_submit:
			if (starCount == 0) {
				ToastUtil.mackToastLONG("请填写评星数",
						getApplicationContext());
				return ;
			}
			if (repaie_desc.getText().toString().length() == 0) {
				ToastUtil.mackToastLONG("请填写评价信息",
						getApplicationContext());
				return ;
			}
			// The dialog is shown before either branch; postEvaluation's callbacks close it.
			utils.showProgressDialog(this, "正在为你提交", 0);
			if (path.size()==0) {
				postEvaluation(null);
			}else {
				new Thread() {
					public void run() {
						if (buf.length() >= 1) {// 去除之前数据重复内容
							buf.delete(0, buf.length());
						}
						// Joins the encodings with commas and no trailing comma: two photos A and
						// B give "A,B".
						for (int i = 0; i < path.size(); i++) {// 将图片转成Base64字符串，以逗号分隔
							if (i != path.size() - 1) {
								bitmapStr = BitmapUtil.getImageBase64(bitmapList
										.get(i)) + ",";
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
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no Intent is ignored, and the previous selection and slots stay as they
		// were.
		if ((data != null)) {
			switch (requestCode) {
			// 选择图片
			case 5:
				path.clear();
				path = data.getStringArrayListExtra("select_result");
				bitmapList.clear();
				// Slots below path.size() show a photo, the slot at path.size() shows the add
				// image, and any slot after it is hidden. With one photo, img1 shows it, img2
				// shows add and img3 is gone; with three photos all slots show photos.
				for (int i = 0; i < imageList.size(); i++) {
					if (i < path.size()) {
						imageList.get(i).setVisibility(View.VISIBLE);
						// The bitmap is kept for encoding at submit, scaled down (the longer side at
						// most 1280 pixels) so three camera photos fit in memory. The loader draws the
						// thumbnail separately.
						Bitmap bitmap = BitmapUtil.decodeFile(path.get(i), 1280);
						bitmapList.add(bitmap);
						mImageLoader.display(imageList.get(i), path.get(i), false);
					}else if (i == path.size()) {
						imageList.get(i).setVisibility(View.VISIBLE);
						imageList.get(i).setImageResource(R.drawable.add_img);
					}else {
						imageList.get(i).setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	} 
}
