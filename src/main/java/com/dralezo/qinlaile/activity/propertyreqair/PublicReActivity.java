/*
 * Lets the user file a public repair report made of a text description and one photo. Tapping the
 * image slot hides the keyboard and opens a bottom popup offering the camera or the gallery.
 * Either result goes to the system crop action, and the 350x350 bitmap it returns becomes the
 * report photo. On submit, a worker thread encodes that bitmap to Base64 and passes it through the
 * handler (what = 2) back to the main thread, which posts it with the description. The ischange
 * flag is set by typing or by any image result, and it makes both back paths ask before
 * discarding.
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
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共报修
 * 
 */
public class PublicReActivity extends Activity implements View.OnClickListener {

	private ImageView img;
	private PopupWindow mPopupWindow;
	private View popView;
	private Context context;
	private String imagePath;
	private Bitmap bitmap;
	private String path;
	private EditText qingkuanText;
	private Uri uri1;
	private File tempFile;
	/**
	 * Set on any text edit or image result and never reset, so once it is true, leaving always
	 * shows the discard prompt.
	 */
	protected boolean ischange;
	protected int requestc;
	/**
	 * Captured on the main thread when submit is tapped, and read later by the handler once the
	 * Base64 string is ready.
	 */
	private String desc;

	/**
	 * Created on the main thread, so handleMessage runs there and can show the progress dialog and
	 * start the request; what 2 carries the encoded image string from the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				String bitmapStr = (String) msg.obj;
				repairToServer(desc, bitmapStr);
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicre_fragment);
		initTop("公共保修");
		context = getApplicationContext();
		initViews();
	}

	private void initViews() {
		img = (ImageView) findViewById(R.id.publicre_img1);
		qingkuanText = (EditText) findViewById(R.id.jians);
		img.setOnClickListener(this);
		findViewById(R.id.publicre_commit).setOnClickListener(this);
		qingkuanText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any keystroke counts as a change, including deleting the text back to empty.
				ischange = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.publicre_img1:
			// The popup is built on the first tap and reused on later taps.
			if (mPopupWindow == null) {
				initPopupWindow();
			}
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden first so it does not cover the bottom popup.
			imm.hideSoftInputFromWindow(qingkuanText.getWindowToken(), 0);

			mPopupWindow.showAtLocation((View) findViewById(R.id.public_root),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.choise_cancel:
			mPopupWindow.dismiss();
			break;
		// The funtions row and the cancel button both only close the popup.
		case R.id.funtions:
			mPopupWindow.dismiss();
			break;
		case R.id.camera:
			mPopupWindow.dismiss();// 相机
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera gets an output file only when external storage is mounted; for example, a
			// time of 123456 gives imagePath "/123456.jpg" under the storage root.
			if (hasSdcard()) {
				String time = System.currentTimeMillis() + "";

				imagePath = "/" + time + ".jpg"; 
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), imagePath))); 
			}
			// Launched with request code 2 whether or not storage is mounted; onActivityResult
			// checks storage again before reading the file.
			startActivityForResult(intentCamera, 2);
			break;
		case R.id.img:
			mPopupWindow.dismiss();
			Intent intentImg = new Intent(Intent.ACTION_PICK, null);
			intentImg.setType("image/*");
			startActivityForResult(intentImg, 1);
			break;
		case R.id.publicre_commit:
			desc = qingkuanText.getText().toString().trim();
			// Because the text is trimmed, a description of only spaces is rejected like an empty
			// one.
			if (desc == null || "".equals(desc)) {
				ToastUtil.mackToastSHORT("请填写你的描述。详细地址或报修信息", context);
				return;
			}
			if (bitmap == null) {
				ToastUtil.mackToastSHORT("请选择照片", context);
				return;
			}
			// Base64 encoding runs off the main thread, and the result returns to the main thread
			// through the handler.
			new Thread() {
				@Override
				public void run() {
					String bitmapStr = BitmapUtil.getImageBase64(bitmap);
					Message msg = new Message();
					msg.obj = bitmapStr;
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; other states such as read-only media return false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建popupwindow 底部选择照相或者相册
	 */
	private void initPopupWindow() {
		if (popView == null) {
			popView = LayoutInflater.from(context).inflate(
					R.layout.camera_or_img, null, false);
		}
		// Being focusable and outside-touchable, with a non-null background drawable, lets a touch
		// outside the popup or the back key close it.
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);

		// All four buttons route back into onClick, which tells them apart by view id.
		popView.findViewById(R.id.funtions).setOnClickListener(this);
		popView.findViewById(R.id.img).setOnClickListener(this);
		popView.findViewById(R.id.camera).setOnClickListener(this);
		popView.findViewById(R.id.choise_cancel).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart only by request code: 1 is the gallery, 2 is the camera and 3 is
		// the crop.
		if (requestCode == 1) {// 相册
			// When the gallery returns no intent, nothing happens and the photo stays as it was.
			if (data != null) {
				ischange = true;
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == 2) { // 相机
			if (hasSdcard()) {
				ischange = true;
				// Rebuilds the same file the camera was told to write, using the imagePath stored
				// in onClick.
				tempFile = new File(
						Environment.getExternalStorageDirectory(), imagePath);
				Uri uri = Uri.fromFile(tempFile);
				crop(uri);
			} else {
				ToastUtil.mackToastSHORT("未找到存储卡，无法存储照片！", context);
			}
		} else if (requestCode == 3) { // 取得裁剪后的图片
			try {
				ischange = true;
				// Because crop was asked for return-data, the cropped bitmap comes back inline in
				// the "data" extra.
				bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
				}
				// Removes the camera's temporary file once the cropped bitmap is held in memory.
				boolean delete = tempFile.delete();
				System.out.println("delete = " + delete);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 */
	private void crop(Uri uri) {
		// Asks for a square (1:1) crop scaled to 350x350 and returned in the result intent instead
		// of being saved to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 报修返回数据
	 * 
	 * @param desc
	 * @param img
	 */
	public void repairToServer(String desc, String img) {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("type", "1");
		paramsMap.put("desc", desc);
		paramsMap.put("img", img);
		final ConnectUtil util = new ConnectUtil();
		// The dialog is dismissed in the success callback, the failure callback and the JSON error
		// path.
		util.showProgressDialog(this, "正努力为您提交。请稍后", 1);
		util.toConntectServer(HttpRequest.HttpMethod.POST, "App/repair.html?act=submit",
				this, paramsMap, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						util.progressDismiss();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							String message = json.getString("message");
							ToastUtil.mackToastLONG(message, context);
							Intent intent = new Intent();

							// 10000 opens the user's repair list and 10004 opens location binding; other
							// codes open nothing.
							if (code == 10000) {
								intent.setClass(context,
										MyRepairActivity.class);
							} else if (code == 10004) {
								intent.setClass(context,
										BindingLocationActivity.class);
							}
							if (intent.getComponent() != null) {
								startActivity(intent);
							}
							// The "add_property" broadcast with type 0 goes out after any parsed
							// reply, whatever the code, and then the form closes.
							Intent inte = new Intent();
							inte.putExtra("type", 0);
							inte.setAction("add_property");
							sendBroadcast(inte);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							util.progressDismiss();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						// On failure the dialog is dismissed and the form is left open so the user
						// can retry.
						util.progressDismiss();
					}
				}, 0, "正努力为您提交。请稍后");
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// dialogCancle closes the screen, while dialogSure does nothing and leaves the user on the
		// form.
		if (ischange) {
			MyDialog.getDialogAndshow(PublicReActivity.this,
					new MyDialog.DialogCallBack() {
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
	 * The title-bar back button uses the same discard prompt as the system back key.
	 */
	private void initTop(String title) {
		TextView titleName = (TextView) findViewById(R.id.top_title);
		titleName.setText(title);
		findViewById(R.id.left_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ischange) {
							MyDialog.getDialogAndshow(PublicReActivity.this,
									new MyDialog.DialogCallBack() {
										@Override
										public void dialogSure() {
										}

										@Override
										public void dialogCancle() {
											finish();
										}
									}, "是否放弃对资料的修改？", "继续编辑", "放弃", "继续编辑");
						} else {
							finish();
						}
					}
				});
	}
}
