/*
 * A form for sending a repair request with an address, a phone number, a description and one
 * photo. A bottom popup offers the gallery (request 1) or the camera (request 2), and both hand
 * the image to the system crop (request 3). The crop returns a 350x350 bitmap that is kept in
 * bitmap and shown in img. Commit validates the fields, then encodes the bitmap to base64 on a
 * worker thread. The handler passes that string with details, tel and desc, captured at commit, to
 * repairToServer, which posts with type "2" and finishes the host activity once a response parses.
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
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.associator.my_repair.MyRepairActivity;
import com.dralezo.qinlaile.activity.util.BitmapUtil;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves the fragment's own views and every button in the photo popup.
 */
public class PersonalReFragment extends Fragment implements View.OnClickListener{
	private View view;
	private LayoutInflater mInflater;
	private Activity activity;
	private Context context;
	private ImageView img;
	private EditText qingkuanText,detailsText,phoneNum;
	/**
	 * Set from the inputs when commit is pressed and read later by the handler, so the request
	 * carries the values from the moment of commit.
	 */
	private String details,tel,desc;
	private View popView,popView1;
	private PopupWindow mPopupWindow,mPopupWindow2;
	/**
	 * imagePath is the camera file name below the external storage root. It is set when the camera
	 * starts and read again for result code 2.
	 */
	private String imagePath,path;
	/**
	 * The camera photo file, deleted once the crop result arrives.
	 */
	private File tempFile;
	/**
	 * The cropped photo; commit refuses to submit while it is null.
	 */
	private Bitmap bitmap;
	private XUtilsImageLoader mImageLoader;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, so
	 * repairToServer runs there rather than on the worker thread. Message what 2 carries the
	 * base64 string.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				String base64 = (String) msg.obj;
				repairToServer(details, tel, desc, base64);
				
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		mImageLoader = MyApplication.getInstance().mImageLoader;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = mInflater.inflate(R.layout.personalre_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		img = (ImageView) view.findViewById(R.id.personalre_img1);
		detailsText = (EditText) view.findViewById(R.id.detail);
		qingkuanText = (EditText) view.findViewById(R.id.qingkuan);
		phoneNum = (EditText) view.findViewById(R.id.phone_num);
		
		// Tapping the thumbnail opens the photo chooser, and the commit button starts validation.
		img.setOnClickListener(this);
		view.findViewById(R.id.personalre_commit).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personalre_img1:
			// The popup is built on the first tap and reused afterwards.
			if(mPopupWindow == null){
				initPopupWindow();
			}
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(qingkuanText.getWindowToken(), 0); //隐藏软键盘
			// Gravity.BOTTOM makes the chooser appear at the screen bottom.
			// R.id.pro_root is looked up in the host activity, not in this fragment's view.
			mPopupWindow.showAtLocation((View) activity.findViewById(R.id.pro_root), Gravity.BOTTOM, 0, 0);
			break;
		// Taps on the popup view with id funtions only close the chooser.
		case R.id.funtions:
			mPopupWindow.dismiss();
			break;
		case R.id.img:
			mPopupWindow.dismiss();
			// The picked image comes back as request code 1, which is sent on to crop.
			Intent intent_img = new Intent(Intent.ACTION_PICK);
			intent_img.setType("image/*");// 相片类型
			startActivityForResult(intent_img, 1);
			
			break;
		case R.id.camera:
			mPopupWindow.dismiss();
			Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The output file is set only when storage is mounted, for example "/123456.jpg" for a
			// time of 123456 ms. Otherwise result code 2 finds no card and shows a toast.
			if (hasSdcard()) {
				long currentTime = System.currentTimeMillis();
				imagePath = "/"+currentTime+".jpg";
				intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),imagePath)));
			}
			startActivityForResult(intent_camera, 2);
			break;
		case R.id.choise_cancel:
			mPopupWindow.dismiss();
			break;
		case R.id.personalre_commit:
			details = detailsText.getText().toString().trim();
			tel = phoneNum.getText().toString().trim();
			// A non-null return is shown as the error and stops the submit before the other fields
			// are checked.
			String checkNum = CheckStringUtil.checkAccount(tel);
			if(checkNum != null){
				ToastUtil.mackToastSHORT(checkNum, activity);
				return;
			}
			desc = qingkuanText.getText().toString().trim();
			// The checks run in order, and only the first missing item is reported.
			if(details == null || "".equals(details)){
				ToastUtil.mackToastSHORT("请填写你的详细地址", activity);
			}else if(tel == null  || "".equals(tel)){
				ToastUtil.mackToastSHORT("请填写你的联系电话", activity);
			}else if(desc == null || "".equals(desc)){
				ToastUtil.mackToastSHORT("请填写你的报修信息", activity);
			}else if(bitmap == null ){
				ToastUtil.mackToastSHORT("请选择照片", activity);
			}else{
				// Encoding runs off the main thread, and the result is handed back through the
				// handler with what 2.
				new Thread(){
					public void run() {
						String base64 = BitmapUtil.getImageBase64(bitmap);
						Message msg = new Message();
						msg.obj = base64;
						msg.what = 2;
						handler.sendMessage(msg);
					};
				}.start();
			}		
			break;
		}
	}

	/**
	 * Returns true only for MEDIA_MOUNTED, so a read-only or missing card gives false.
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}
	private void initPopupWindow() {
		if (popView == null) {
			// Inflated once with the activity context so the popup content uses the activity's
			// theme.
			popView = LayoutInflater.from(activity).inflate(R.layout.camera_or_img, null,false);
		}
		mPopupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A non-null background together with outside-touchable lets taps outside the popup
		// dismiss it.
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
		// Codes 1 and 2 each lead into crop, and its result returns as code 3.
		if (requestCode == 1) {// 读取图片
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == 2) {
			if (hasSdcard()) {
				// Rebuilds the camera file from the imagePath saved when the camera was launched.
				tempFile = new File(Environment.getExternalStorageDirectory(), imagePath);
				Uri uri = Uri.fromFile(tempFile);
				crop(uri);
			} else {
				ToastUtil.mackToastSHORT("未找到存储卡，无法存储照片！", activity);
			}
		} else if (requestCode == 3) {
			try {
				// The crop puts the bitmap in the "data" extra because return-data is true. Any
				// exception in this block is only printed.
				bitmap = data.getParcelableExtra("data");
				if (bitmap != null){
					img.setImageBitmap(bitmap);
				}
				boolean delete = tempFile.delete();
				System.out.println("delete = "+ delete);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Asks the system crop for a square region (6:6) scaled to 350x350 JPEG, with its result sent
	 * back under request code 3.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");// 剪裁图片的意图
		intent.setDataAndType(uri, "image/*");// 图片所在的Uri及图片类型
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 6);// 剪裁窗口的宽高比例
		intent.putExtra("aspectY", 6);
		intent.putExtra("outputX", 350);// 输出的宽
		intent.putExtra("outputY", 350);// 输出的高
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出的格式。
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别
		intent.putExtra("return-data", true);// 在返回的Intent中带回图片数据
		startActivityForResult(intent, 3);
	}
	
	/**
	 * The address argument receives the text of detailsText, and img is the base64 photo.
	 */
	public void repairToServer(String address,String tel,String desc,String img){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("type", 2+"");
		paramsMap.put("address", address);
		paramsMap.put("tel", tel);
		paramsMap.put("desc", desc);
		paramsMap.put("img", img);
		
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/repair.html?act=submit",activity, paramsMap, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							 JSONObject json = new JSONObject(result);
							int errcode = json.getInt("code");
							String errmsg = json.getString("message");
							ToastUtil.mackToastSHORT(errmsg,activity);
							// The server message is toasted for every code. Only 10000 opens
							// MyRepairActivity, but the host activity closes after any response
							// that parses.
							if (errcode == 10000) {
								Intent intent = new Intent(activity, MyRepairActivity.class);
								startActivity(intent);
							}
							activity.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailureCallBack(HttpException exception,String info) {
					
					}
				}, 1, "正努力为您提交。请稍后");
	}
}
