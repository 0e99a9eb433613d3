package com.dralezo.qinlaile.activity.communitybbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

/**
 * 写帖子
 * Sends the text and up to six pictures (Base64, joined with ",") to App/forum.html?act=submit. On
 * success it returns an Intent, so the forum list reloads page 1.
 */
public class MyPost extends Activity implements View.OnClickListener {

	private static final int MAX_IMG = 6;
	private static final int SELECT_IMG = 5;

	private EditText contentText;
	private List<ImageView> imageList = new ArrayList<ImageView>();
	private ArrayList<String> path = new ArrayList<String>();
	private XUtilsImageLoader mImageLoader;
	private ConnectUtil utils;
	private String content;

	/** 图片在子线程转成Base64后回到主线程提交 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				postToServer((String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_post);
		InitTopView.initTop("写帖子", this);
		mImageLoader = MyApplication.getInstance().mImageLoader;
		utils = new ConnectUtil();
		contentText = (EditText) findViewById(R.id.post_content);
		int[] ids = {R.id.post_img1, R.id.post_img2, R.id.post_img3, R.id.post_img4, R.id.post_img5, R.id.post_img6};
		for (int id : ids) {
			ImageView img = (ImageView) findViewById(id);
			img.setOnClickListener(this);
			imageList.add(img);
		}
		findViewById(R.id.post_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.post_submit) {
			content = contentText.getText().toString().trim();
			if ("".equals(content)) {
				ToastUtil.mackToastSHORT("请输入帖子内容", this);
				return;
			}
			utils.showProgressDialog(this, "正在发布", 0);
			if (path.size() == 0) {
				postToServer(null);
			} else {
				final List<String> files = new ArrayList<String>(path);
				new Thread() {
					public void run() {
						StringBuilder buf = new StringBuilder();
						for (int i = 0; i < files.size(); i++) {
							if (i > 0) {
								buf.append(",");
							}
							buf.append(BitmapUtil.getImgBase64Str(files.get(i)));
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = buf.toString();
						handler.sendMessage(msg);
					}
				}.start();
			}
		} else {
			// 任一图片位置都打开选图，已选的图片带过去
			Intent intent = new Intent(this, MultiImageSelectorActivity.class);
			intent.putExtra("max_select_count", MAX_IMG);
			if (path.size() > 0) {
				intent.putExtra("default_list", path);
			}
			startActivityForResult(intent, SELECT_IMG);
		}
	}

	private void postToServer(String imgs) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", "3");
		paramsMap.put("content", content);
		paramsMap.put("imgs", imgs);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/forum.html?act=submit", this,
				paramsMap, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						utils.progressDismiss();
						try {
							JSONObject json = new JSONObject(result);
							ToastUtil.mackToastSHORT(json.optString("message"), MyPost.this);
							if (json.getInt("code") == 10000) {
								setResult(RESULT_OK, new Intent());
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						utils.progressDismiss();
						ToastUtil.mackToastSHORT(result, MyPost.this);
					}
				}, 0, "正在发布");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_IMG && data != null) {
			ArrayList<String> result = data.getStringArrayListExtra("select_result");
			path = result == null ? new ArrayList<String>() : result;
			// 已选的图片依次显示，后面一格显示添加图片，其余隐藏
			for (int i = 0; i < imageList.size(); i++) {
				ImageView img = imageList.get(i);
				if (i < path.size()) {
					img.setVisibility(View.VISIBLE);
					mImageLoader.display(img, path.get(i), false);
				} else if (i == path.size()) {
					img.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.add_img);
				} else {
					img.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
