package com.dralezo.qinlaile.activity.propertyreqair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.BindingLocationActivity;
import com.dralezo.qinlaile.activity.associator.my_repair.MyRepairActivity;
import com.dralezo.qinlaile.activity.util.BitmapUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共报修 (page 0 of PropertyRepair)
 * The fragment twin of PublicReActivity: a description and one cropped photo, sent as type 1 with
 * the photo in Base64.
 */
public class PublicReFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Activity activity;
	private ImageView img;
	private EditText qingkuanText;
	private View popView;
	private PopupWindow mPopupWindow;
	private String imagePath;
	private File tempFile;
	private Bitmap bitmap;
	private String desc;

	/** 图片在子线程转成Base64后回到主线程提交 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				repairToServer(desc, (String) msg.obj);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.publicre_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		img = (ImageView) view.findViewById(R.id.publicre_img1);
		qingkuanText = (EditText) view.findViewById(R.id.jians);
		img.setOnClickListener(this);
		view.findViewById(R.id.publicre_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publicre_img1:
			if (mPopupWindow == null) {
				initPopupWindow();
			}
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(qingkuanText.getWindowToken(), 0);
			mPopupWindow.showAtLocation((View) view.findViewById(R.id.public_root), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.funtions:
		case R.id.choise_cancel:
			mPopupWindow.dismiss();
			break;
		case R.id.camera:
			mPopupWindow.dismiss();// 相机
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (hasSdcard()) {
				imagePath = "/" + System.currentTimeMillis() + ".jpg";
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imagePath)));
			}
			startActivityForResult(intentCamera, 2);
			break;
		case R.id.img:
			mPopupWindow.dismiss();// 相册
			Intent intentImg = new Intent(Intent.ACTION_PICK);
			intentImg.setType("image/*");
			startActivityForResult(intentImg, 1);
			break;
		case R.id.publicre_commit:
			desc = qingkuanText.getText().toString().trim();
			if ("".equals(desc)) {
				ToastUtil.mackToastSHORT("请填写你的描述。详细地址或报修信息", activity);
				return;
			}
			if (bitmap == null) {
				ToastUtil.mackToastSHORT("请选择照片", activity);
				return;
			}
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.obj = BitmapUtil.getImageBase64(bitmap);
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}.start();
			break;
		}
	}

	private boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 底部选择照相或者相册 */
	private void initPopupWindow() {
		popView = LayoutInflater.from(activity).inflate(R.layout.camera_or_img, null, false);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		popView.findViewById(R.id.funtions).setOnClickListener(this);
		popView.findViewById(R.id.img).setOnClickListener(this);
		popView.findViewById(R.id.camera).setOnClickListener(this);
		popView.findViewById(R.id.choise_cancel).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 相册，2 相机，3 裁剪后的图片
		if (requestCode == 1) {
			if (data != null) {
				crop(data.getData());
			}
		} else if (requestCode == 2) {
			if (hasSdcard() && imagePath != null) {
				tempFile = new File(Environment.getExternalStorageDirectory(), imagePath);
				crop(Uri.fromFile(tempFile));
			} else {
				ToastUtil.mackToastSHORT("未找到存储卡，无法存储照片！", activity);
			}
		} else if (requestCode == 3 && data != null) {
			Bitmap cropped = data.getParcelableExtra("data");
			if (cropped != null) {
				bitmap = cropped;
				img.setImageBitmap(bitmap);
			}
			if (tempFile != null) {
				tempFile.delete();
				tempFile = null;
			}
		}
	}

	/** 裁剪成350x350 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	public void repairToServer(String desc, String img) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("type", "1");
		paramsMap.put("desc", desc);
		paramsMap.put("img", img);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/repair.html?act=submit",
				activity, paramsMap, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							ToastUtil.mackToastLONG(json.getString("message"), activity);
							// 10000 打开我的报修，10004 未绑定地址，打开地址绑定
							if (code == 10000) {
								startActivity(new Intent(activity, MyRepairActivity.class));
							} else if (code == 10004) {
								startActivity(new Intent(activity, BindingLocationActivity.class));
							}
							Intent inte = new Intent();
							inte.putExtra("type", 0);
							inte.setAction("add_property");
							activity.sendBroadcast(inte);
							activity.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
					}
				}, 1, "正努力为您提交。请稍后");
	}
}
