/*
 * Collects a personal repair request (address, phone, description and a cropped photo) and posts
 * it to the server. The address starts out as the stored province, city, district, community and
 * detail parameters. The photo comes from a bottom popup offering gallery or camera, and both
 * results go through the system crop activity using request codes 1 or 2, then 3. The returned
 * bitmap is kept in a field. Submitting checks the fields, encodes the bitmap to Base64 on a
 * worker thread and passes the string back to the UI thread through a Handler, which calls
 * repairToServer. Edits set ischange, which makes back navigation ask before leaving.
 */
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.BindingLocationActivity;
import com.dralezo.qinlaile.activity.associator.my_repair.MyRepairActivity;
import com.dralezo.qinlaile.activity.util.BitmapUtil;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalReActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Inflated once and reused; the popup around it is created lazily on the first photo tap.
	 */
	private View popView;
	private PopupWindow mPopupWindow;
	private ImageView img;
	private Bitmap bitmap;
	private Context context;
	/**
	 * Set by any text edit or image result and never cleared, so once true both back paths show
	 * the discard dialog.
	 */
	private boolean ischange;
	/**
	 * details, tel and desc are captured at submit time and read later by the handler once
	 * encoding finishes, so the upload uses the values that passed the checks.
	 */
	private String details;
	private EditText detailsText;
	private String tel;
	private String desc;
	private String path;
	private EditText qingkuanText;
	private EditText phoneNum;
	private View popView1;
	private PopupWindow mPopupWindow2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalre_fragment);
		initTop("个人保修");
		context=getApplicationContext();
		initViews();
	}

	private void initViews() {
		// 小区名称，省，市，县，详细地址
		String country = SHPUtils.getParame(this, "country_name");
		String province = SHPUtils.getParame(this, "province_name");
		String city = SHPUtils.getParame(this, "city_name");
		String district = SHPUtils.getParame(this, "district");
		String detail = SHPUtils.getParame(this, "detail_location");

		img = (ImageView) findViewById(R.id.personalre_img1);
		detailsText = (EditText) findViewById(R.id.detail);

		// The parts are joined with no separators in province, city, district, community, detail
		// order, so "A", "B", "C", "D", "E" gives "ABCDE".
		detailsText.setText(province + city + district + country + detail);

		qingkuanText = (EditText) findViewById(R.id.qingkuan);
		phoneNum = (EditText) findViewById(R.id.phone_num);
		phoneNum.setText(SHPUtils.getParame(this, "phone_num"));
		img.setOnClickListener(this);
		findViewById(R.id.personalre_commit).setOnClickListener(this);
		// Watchers are attached after the prefill setText calls, so the prefilled values do not
		// mark the form as changed.
		detailsText.addTextChangedListener(new Watcher());
		phoneNum.addTextChangedListener(new Watcher());
		qingkuanText.addTextChangedListener(new Watcher());

	}

	@Override
	public void onClick(View v) {
		// The page views and the popup's views all share this listener.
		switch (v.getId()) {
		// Request code 1 marks a gallery pick in onActivityResult.
		case R.id.img:
			mPopupWindow.dismiss();
			Intent intentImg = new Intent(Intent.ACTION_PICK);
			intentImg.setType("image/*");
			startActivityForResult(intentImg, 1);
			break;
		case R.id.camera:
			mPopupWindow.dismiss();
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With no mounted storage, the camera gets no output file, and onActivityResult shows
			// a storage toast instead of cropping.
			if (hasSdcard()) {
				// The name is built from the current millis, so 12345 gives "/12345.jpg" under the
				// external storage root.
				String time = System.currentTimeMillis() + "";
				imagePath = "/" + time + ".jpg";
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), imagePath)));
			}
			startActivityForResult(intentCamera, 2);
			break;
		case R.id.choise_cancel:
			mPopupWindow.dismiss();
			break;
		case R.id.funtions:
			mPopupWindow.dismiss();
			break;
		case R.id.personalre_img1:
			if (mPopupWindow == null) {
				initPopupWindow();
			}
			// Closes the soft keyboard before the bottom popup appears.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(qingkuanText.getWindowToken(), 0);
			mPopupWindow.showAtLocation((View) findViewById(R.id.personal_root),
					Gravity.BOTTOM, 0, 0);
			break;
		// Checks run in order: address, phone, phone format, description, photo. The first failure
		// shows a toast and stops.
		case R.id.personalre_commit:
			details = detailsText.getText().toString().trim();
			if (details == null || "".equals(details)) {
				ToastUtil.mackToastSHORT("请填写你的详细地址", context);
				return;
			}
			tel = phoneNum.getText().toString().trim();
			if (tel == null || "".equals(tel)) {
				ToastUtil.mackToastSHORT("请填写你的联系电话", context);
				return;
			}
			// A non-null return is shown as the error message; null lets the number pass.
			String checkAccount = CheckStringUtil.checkAccount(tel);
			if (checkAccount != null) {
				ToastUtil.mackToastSHORT(checkAccount, context);
				return;
			}
			desc = qingkuanText.getText().toString().trim();
			if (desc == null || "".equals(desc)) {
				ToastUtil.mackToastSHORT("请填写你的报修信息", context);
				return;
			}
			if (bitmap == null) {
				ToastUtil.mackToastSHORT("请选择照片", context);
				return;
			}
			// 图片转 Base64 放到子线程中完成，结果交给 handler 提交
			new Thread() {
				public void run() {
					String imageBase64 = BitmapUtil.getImageBase64(bitmap);
					Message msg = new Message();
					msg.obj = imageBase64;
					msg.what = 2;
					handler.sendMessage(msg);
				};
			}.start();

			break;
		}
	}

	/**
	 * Created while the activity is built on the UI thread, so handleMessage, and with it
	 * repairToServer, runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String bitmapbase64 = (String) msg.obj;
				repairToServer(details, tel, desc, bitmapbase64);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set when the camera starts and read again in onActivityResult to find the same capture file.
	 */
	private String imagePath;

	/** 判断设备是否有SD卡 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The non-null background drawable together with outside-touchable lets touches outside the
	 * popup dismiss it.
	 */
	private void initPopupWindow() {
		if (popView == null) {
			popView = LayoutInflater.from(context).inflate(
					R.layout.camera_or_img, null, false);
		}
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		popView.findViewById(R.id.funtions).setOnClickListener(this);
		popView.findViewById(R.id.img).setOnClickListener(this);
		popView.findViewById(R.id.camera).setOnClickListener(this);
		popView.findViewById(R.id.choise_cancel).setOnClickListener(this);
	}

	/** 从相机拿到的图片 */
	private File tempFile;
	/**
	 * Codes 1 (gallery) and 2 (camera) both lead to crop, which returns under code 3 with the
	 * final bitmap.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {// 从相册拿到的图片
			if (data != null) {
				ischange = true;
				// 从系统相冊中取出原图
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == 2) {// 从相机拿到的图片
			if (hasSdcard()) {
				ischange = true;
				tempFile = new File(Environment.getExternalStorageDirectory(),
						imagePath);
				Uri uri = Uri.fromFile(tempFile);
				crop(uri);
			} else {
				ToastUtil.mackToastSHORT("未找到存储卡，无法存储照片！", context);
			}
		} else if (requestCode == 3) {// 裁剪后的图片
			try {
				// 裁剪图片后返回的才是剪切裁剪后的图片
				ischange=true;
				// Because crop sets return-data to true, the cropped image arrives as the "data"
				// parcelable extra.
				bitmap = data.getParcelableExtra("data");
				if(bitmap!=null){
					img.setImageBitmap(bitmap);
				}
				// Removes the camera capture once the cropped copy is held in memory; any
				// exception here is only printed.
				boolean delete = tempFile.delete();
				System.out.println("delete = " + delete);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/** 裁剪拍摄到的图片 */
	private void crop(Uri uri) {
		// The 6:6 aspect ratio forces a square selection, scaled to 350 by 350 pixels and returned
		// in the result Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 6);
		intent.putExtra("aspectY", 6);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	/**
	 * Sends type "2" with the address, phone, description and Base64 image as a POST to
	 * App/repair.html?act=submit, with a progress dialog shown while it runs.
	 */
	public void repairToServer(String address,String tel ,String desc,String img){
		HashMap<String, String> paramsMap = new HashMap<String,String>();
		paramsMap.put("type", "2");															
		paramsMap.put("address", address);
		paramsMap.put("tel", tel);
		paramsMap.put("desc", desc);
		paramsMap.put("img", img);
		
		final ConnectUtil util = new ConnectUtil();
		util.showProgressDialog(this,"正努力为您提交。请稍后",1);
		util.toConntectServer
		(HttpRequest.HttpMethod.POST, "App/repair.html?act=submit", this, paramsMap,
				new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						util.progressDismiss();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							String message = json.getString("message");
							ToastUtil.mackToastSHORT(message, context);
							Intent intent = new Intent();
							// Any parsed reply shows the server message and closes this page. Code
							// 10000 opens MyRepairActivity, and code 10004 opens
							// BindingLocationActivity first.
							if(code==10000){	
								intent.setClass(context, MyRepairActivity.class);
								startActivity(intent);
							}else if(code==10004){
								intent.setClass(context, BindingLocationActivity.class);
								startActivity(intent);
							}
							finish();
						} catch (JSONException e) {
							// On an unparseable reply, the page stays open with its input intact.
							e.printStackTrace();
							util.progressDismiss();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						// A failed request only closes the progress dialog, so the user can submit
						// again.
						util.progressDismiss();
					}
				}, 0,"正努力为您提交。请稍后");
		
		
	}

	/**
	 * Only beforeTextChanged acts; it flags the form as edited.
	 */
	private class Watcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			ischange = true;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public void onBackPressed() {
		// dialogSure does nothing, so the page stays; dialogCancle closes it.
		if (ischange == true) {
			MyDialog.getDialogAndshow(this, new MyDialog.DialogCallBack() {
				@Override
				public void dialogSure() {
				}
				@Override
				public void dialogCancle() {
					finish();
				}
			}, "是否放弃对资料的修改？", "继续编辑", "放弃", "继续编辑");
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Gives the top-left back button the same discard check as onBackPressed.
	 */
	private void initTop(String title) {
		TextView textView = (TextView) findViewById(R.id.top_title);
		textView.setText(title);
		findViewById(R.id.left_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ischange == true) {
							MyDialog.getDialogAndshow(PersonalReActivity.this,
									new MyDialog.DialogCallBack() {
										@Override
										public void dialogSure() {
										}

										@Override
										public void dialogCancle() {
											finish();
										}
									}, "是否放弃对资料的修改？", "继续编辑", "放弃",
									"继续编辑");
						} else {
							finish();
						}
					}
				});
	}





}
