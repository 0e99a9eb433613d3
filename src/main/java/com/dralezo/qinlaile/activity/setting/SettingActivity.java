/*
 * Lets the user view and edit a profile (name, nickname, license number, head image and bound
 * service address), then saves it to the server. On start it fills the fields from values stored
 * through SHPUtils and fetches the license number with a POST. A new head image goes through a
 * popup, then the gallery (request 1) or the camera (request 2), then the crop tool (request 3),
 * which sets path. Save encodes path to Base64 on a worker thread and passes it through handler to
 * toSaveUserInfo. Any edit calls dataChange, which arms the save button and makes leaving ask for
 * confirmation.
 */
package com.dralezo.qinlaile.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.AlterServerLocationActivity;
import com.dralezo.qinlaile.activity.BindingLocationActivity;
import com.dralezo.qinlaile.activity.ChoiceCityAndProviceActivity;
import com.dralezo.qinlaile.activity.LoginActivity;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.util.BitmapUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * path stays null until a crop result resolves to a file; a non-empty path is what makes save
	 * upload an image.
	 */
	private String path, cityName, countryName, provinceName;
	private ImageView userHeadImg;
	/**
	 * Only COUNTRYREQEST_CODE is checked in onActivityResult; gallery, camera and crop use the
	 * literal codes 1, 2 and 3.
	 */
	private final int CITYREQEST_CODE = 10000, PROVICEREQEST_CODE = 10001,
			COUNTRYREQEST_CODE = 10002;
	private Context context;
	private View popView;
	private PopupWindow mPopupWindow;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there.
	 * Message 2 carries the Base64 image from the save thread, and toSaveUserInfo must read the
	 * EditTexts on this thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:

				String bitmapStr = (String) msg.obj;
				toSaveUserInfo(bitmapStr);
				break;
			}
		}
	};
	/**
	 * Holds the camera output file, rebuilt from imagePath when result 2 arrives.
	 */
	private File tempFile;
	private String userName, userNickName, userphone, detail,
			headphth, imagePath;
	private XUtilsImageLoader mImageLoader;
	private TextView userPhoneText, saveText, villageText, detailLocation;
	private EditText userNameText, userNickNameText;
	/**
	 * isChange is set only by dataChange and never cleared; villageIsChange is set when the
	 * address screen returns data.
	 */
	private boolean isChange, villageIsChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_new);

		mImageLoader = MyApplication.getInstance().mImageLoader;
		initTop();
		// The application context is what every preference read and write here uses.
		context = getApplicationContext();
		initView();
		// Runs after initView, because its callback writes into userPhoneText.
		getLicenseNumber();
	}

	/**
	 * Requests the settings with no parameters and shows info.license_number. On failure, or on a
	 * JSON error, the field keeps its layout text and gets no watcher.
	 */
	private void getLicenseNumber() {
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/personSettings.html", this, null,
				new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject datajson = new JSONObject(result)
									.getJSONObject("info");
							userPhoneText.setText(datajson
									.getString("license_number"));
							// Added only after setText, so filling in the server value does not
							// mark the form as changed.
							userPhoneText.addTextChangedListener(new Watcher());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {

					}
				}, 0, "");
	}

	/**
	 * Only afterTextChanged acts; each edit to a watched field enables saving.
	 */
	private class Watcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			dataChange();
		}

	}

	/**
	 * 头部
	 */
	private void initTop() {
		((TextView) this.findViewById(R.id.top_title)).setText("个人信息设置");
		// The top back button follows the same rule as onBackPressed.
		this.findViewById(R.id.left_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isChange) {
							// dialogSure is empty, so that choice keeps the user editing;
							// dialogCancle discards the edits by finishing.
							MyDialog.getDialogAndshow(SettingActivity.this,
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

	private void initView() {
		// saveText gets no click listener here; it stays inert until dataChange registers one.
		saveText = (TextView) this.findViewById(R.id.texts);
		saveText.setText("保存");
		this.findViewById(R.id.change_head).setOnClickListener(this);

		userHeadImg = (ImageView) this.findViewById(R.id.user_head);
		userHeadImg.setOnClickListener(this);

		userNameText = (EditText) this.findViewById(R.id.nimabi);
		userNickNameText = (EditText) this.findViewById(R.id.user_nickname);
		userPhoneText = (TextView) this.findViewById(R.id.setting_user_phone);

		this.findViewById(R.id.login_out_btn).setOnClickListener(this);

		detailLocation = (TextView) this.findViewById(R.id.detail_location);
		villageText = (TextView) this.findViewById(R.id.choice_xiaoqu);
		this.findViewById(R.id.go).setOnClickListener(this);

		setData();
	}

	/**
	 * 设置数据显示
	 */
	private void setData() {
		// 设置用户头像
		String userHeadPath = SHPUtils.getParame(context, "userheadpath");
		// A stored relative path gets the server host prefixed; a null path goes to the loader
		// unchanged.
		if (userHeadPath != null && !userHeadPath.contains("http")) {
			userHeadPath = "http://www.sample-host.example/" + userHeadPath;
		}
		mImageLoader.display(userHeadImg,userHeadPath,false);

		// 设置用户上门服务的具体位置
		String provinceId = SHPUtils.getParame(context, "curent_province");
		// A missing province id, an empty one or the literal text "null" all count as no bound
		// address.
		if (provinceId == null || "".equals(provinceId)||"null".equals(provinceId)) {
			villageText.setText("请绑定上门服务地址");
			// Choosing to bind opens BindingLocationActivity, and its result comes back under
			// COUNTRYREQEST_CODE.
			MyDialog.getDialogAndshow(this, new MyDialog.DialogCallBack() {

				@Override
				public void dialogSure() {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							BindingLocationActivity.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, COUNTRYREQEST_CODE);
				}

				@Override
				public void dialogCancle() {

				}
			}, "您还未填写地址信息，为了更好的享受服务，请绑定您的地址信息。", "立即绑定", "稍后绑定", "");
		} else {
			villageText.setText(SHPUtils.getParame(context, "country_name"));
			// Java string concatenation turns any key that reads back null into the text "null".
			detailLocation
					.setText(SHPUtils.getParame(context, "province_name")
							+ SHPUtils.getParame(context, "district")
							+ SHPUtils.getParame(context, "country_name")
							+ SHPUtils.getParame(context, "detail_location"));
			detailLocation.setVisibility(View.VISIBLE);
		}
		// 设置用户名
		String name = SHPUtils.getParame(context, "username");
		if (name != null) {
			userNameText.setText(name);
		}
		// 设置用户的呢称
		String nickname = SHPUtils.getParame(context, "usernickname");
		// Only the stored text "null" is skipped here; the name check above tests for a real null.
		if (!"null".equals(nickname)) {
			userNickNameText.setText(nickname);
		}
		// The watchers are attached after both fields are filled, so loading stored values does
		// not count as an edit.
		userNickNameText.addTextChangedListener(new Watcher());
		userNameText.addTextChangedListener(new Watcher());
	}

	@Override
	public void onClick(View v) {
		// One handler serves the activity's views, the save text and the popup items registered in
		// initPopupWindow.
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.choice_provin:
		case R.id.choice_provin_btn:
			intent.setClass(getApplicationContext(),
					ChoiceCityAndProviceActivity.class);
			intent.putExtra("type", "choiceprovi");
			startActivityForResult(intent, PROVICEREQEST_CODE);
			break;
		case R.id.funtions:
			mPopupWindow.dismiss();
			break;
		case R.id.img:
			mPopupWindow.dismiss();
			// Gallery pick returns under request 1, whose handler sends the chosen image on to
			// crop.
			Intent intent2 = new Intent(Intent.ACTION_PICK);

			intent2.setType("image/*");

			startActivityForResult(intent2, 1);
			break;
		case R.id.camera:
			mPopupWindow.dismiss();
			Intent intentCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可用，存储照片文件
			if (hasSdcard()) {
				String time = System.currentTimeMillis() + "";
				imagePath = "/"
						+ time + ".jpg";
				intentCamera.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), imagePath)));
			}
			startActivityForResult(intentCamera, 2);
			break;
		case R.id.choise_cancel:
			mPopupWindow.dismiss();
			break;
		case R.id.change_head:
			// The popup is built on first use and reused after that.
			if (mPopupWindow == null) {
				initPopupWindow();
			}
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard so it does not cover the bottom popup.
			imm.hideSoftInputFromWindow(userNickNameText.getWindowToken(), 0);
			// 显示
			mPopupWindow.showAtLocation((View) this.findViewById(R.id.setroot),
					Gravity.BOTTOM, 0, 0); // 设置要显示的位置
			break;
		case R.id.user_head:
			// Opens the pager viewer with a one-item list at index 0.
			ArrayList<String> urlsList = new ArrayList<String>();
			String headPath = SHPUtils.getParame(context, "userheadpath");
			urlsList.add(headPath != null && headPath.contains("http") ? headPath : "http://www.sample-host.example/"+headPath);
			Intent intentToImgPage = new Intent(context, ImagePagerActivity.class);
			intentToImgPage.putExtra("image_urls", urlsList);
			intentToImgPage.putExtra("image_index", 0);
			startActivity(intentToImgPage);
			break;
		case R.id.login_out_btn:
			MyDialog.getDialogAndshow(this, new MyDialog.DialogCallBack() {

				@Override
				public void dialogSure() {

					// Writing null clears every stored account and address key before returning to
					// login.
					SHPUtils.saveParame(context, "phone_num", null);
					SHPUtils.saveParame(context, "mid", null);
					SHPUtils.saveParame(context, "username", null);
					SHPUtils.saveParame(context, "usernickname", null);
					SHPUtils.saveParame(context, "userheadpath", null);
					SHPUtils.saveParame(context, "curent_country", null);
					SHPUtils.saveParame(context, "country_name", null);
					SHPUtils.saveParame(context, "detail_location", null);
					SHPUtils.saveParame(context, "default_address", null);
					SHPUtils.saveParame(context, "province_name", null);
					SHPUtils.saveParame(context, "curent_province", null);
					SHPUtils.saveParame(context, "city_name", null);
					SHPUtils.saveParame(context, "curent_city", null);
					SHPUtils.saveParame(context, "is_house_worker", null);
					SHPUtils.saveParame(context, "district", null);
					SHPUtils.saveParame(context, "district_id", null);
					SHPUtils.saveParame(context, "proper_id", null);

                    // The "loginout" broadcast lets registered receivers react to the logout.
                    Intent intent1 = new Intent();
                    intent1.setAction("loginout");
                    sendBroadcast(intent1);

					Intent loginIntent = new Intent(context, LoginActivity.class);
					startActivity(loginIntent);
					finish();
				}

				@Override
				public void dialogCancle() {

				}
			}, "退出当前账号，该账号相关的数据将被删除", "退出账号", "不退出", "温馨提示");
			break;
		case R.id.go:
			// A stored province id picks the edit-address screen; otherwise the bind screen opens.
			// Both return under COUNTRYREQEST_CODE.
			if (SHPUtils.getParame(this, "curent_province")!=null) {
				intent.setClass(getApplicationContext(), AlterServerLocationActivity.class);
				intent.putExtra("type", 1);
			} else {
				intent.setClass(getApplicationContext(), BindingLocationActivity.class);
				intent.putExtra("type", 1);
			}
			startActivityForResult(intent, COUNTRYREQEST_CODE);
			break;
		case R.id.texts:
			// Base64 encoding runs off the main thread and comes back as message 2. Without a
			// cropped image, an empty string tells toSaveUserInfo that no image is sent.
			if (path != null && !"".equals(path)) {
				new Thread() {
					@Override
					public void run() {
						String bitmapStr = BitmapUtil.getImgBase64Str(path);
						Message msg = new Message();
						msg.obj = bitmapStr;
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				toSaveUserInfo("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存信息并退出 如果有图片则先上传图片
	 * 
	 * @param imgStr
	 */
	private void toSaveUserInfo(final String imgStr) {
		// An empty trimmed name stops the save with a toast, and no request is sent.
		userName = userNameText.getText().toString().trim();
		if ("".equals(userName)) {
			ToastUtil.mackToastSHORT("请输入姓名", SettingActivity.this);
			return;
		}
		userNickName = userNickNameText.getText().toString().trim();

		// The address fields come from stored preferences, not from this screen's views.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("headimg", imgStr);
		paramsMap.put("nickname", userNickName);
		paramsMap.put("realname", userName);
		paramsMap.put("license_number", userPhoneText.getText().toString());
		String provinceId = SHPUtils.getParame(context, "curent_province");
		paramsMap.put("province", provinceId);
		String cityId = SHPUtils.getParame(context, "curent_city");
		paramsMap.put("city", cityId);
		String villageID = SHPUtils.getParame(context, "curent_country");
		paramsMap.put("village", villageID);
		String districtID = SHPUtils.getParame(context, "district_id");
		paramsMap.put("area", districtID);
		String detail = SHPUtils.getParame(context, "default_address");
		paramsMap.put("address", detail);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/personSettings.html?act=save",
				this, paramsMap, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							ToastUtil.mackToastSHORT(
									json.getString("message"),
									SettingActivity.this);
							// Only code 10000 stores the new name and nickname locally. A head
							// path is stored only if it is neither empty nor "null".
							if (json.getInt("code") == 10000) {
								SHPUtils.saveParame(SettingActivity.this, "username",
										userName);
								SHPUtils.saveParame(SettingActivity.this, "usernickname",
										userNickName);
								headphth = json.getString("headimg");
								if (!("".equals(headphth))
										&& !("null".equals(headphth))) {
									SHPUtils.saveParame(SettingActivity.this, "userheadpath",
											headphth);
								}
							} else {
								// A rejected save returns here, leaving the activity open after
								// the server's message is shown.
								return;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// A JSON error also reaches this point and then finishes like a success.
						Intent intent = new Intent();
						if (!"".equals(imgStr)) {
							intent.putExtra("imgStr", headphth);
						} else {
							intent.putExtra("imgStr", "null");
						}
						// The same intent is broadcast only when the address changed, and it is
						// then returned as the result.
						if (villageIsChange) {
							intent.setAction("villageischange");
							sendBroadcast(intent);
						}
						// After a successful save the caller gets result 8006, with imgStr set to the
						// new head path, or to "null" when no image was sent; a rejected save stays.
						setResult(8006, intent);
						finish();
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						// A network failure closes the screen without updating stored values.
						finish();
					}
				}, 1, "正为您保存资料，稍等");
	}

	@Override
	public void onBackPressed() {
		// Unsaved edits prompt before leaving; otherwise back works as normal.
		if (isChange) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery result is not cropped in place; it goes on to the crop tool, which reports
		// under request 3.
		if (requestCode == 1) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
				dataChange();
			}
		} else if (requestCode == 2) {
			// resultCode is not checked, so this runs even if the camera was cancelled, and it
			// crops the file named by imagePath.
			if (hasSdcard()) {
				tempFile = new File(
						Environment.getExternalStorageDirectory(), imagePath);
				Uri uri = Uri.fromFile(tempFile);
				crop(uri);
				dataChange();
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 3) {
			// The cropped image's uri is turned into a file path through the MediaStore DATA
			// column, and that path is shown and later uploaded.
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					dataChange();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
					mImageLoader.display(userHeadImg,path,false);
				}
			}
		} else if (requestCode == COUNTRYREQEST_CODE) {
			// Any returned data means the address changed, so the screen is refreshed from the
			// values the address screen stored.
			if (data != null) {
				villageIsChange = true;
				villageText.setText(SHPUtils.getParame(this, "country_name"));
				detailLocation.setVisibility(View.VISIBLE);
				// This rebuild begins with city_name, where setData begins with province_name.
				detailLocation.setText(SHPUtils.getParame(this, "city_name")
						+ SHPUtils.getParame(this, "district")
						+ SHPUtils.getParame(this, "country_name")
						+ SHPUtils.getParame(this, "detail_location"));
				// The name field is reloaded from storage, which replaces any unsaved edit to it.
				userNameText.setText(SHPUtils.getParame(getApplicationContext(), "username"));
			}
		}
	}

	/**
	 * 内容改变则让保存按钮变色
	 */
	private void dataChange() {
		// Registering the listener here is what makes the save text clickable, and the darker
		// colour shows it is active.
		isChange = true;
		saveText.setOnClickListener(this);
		saveText.setTextColor(getResources().getColor(R.color.deep_black));
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// Asks the crop tool for a square 350 by 350 JPEG; with return-data false, the result
		// comes back as a uri under request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);

		startActivityForResult(intent, 3);
	}

	/**
	 * 判断是否有外部存储设备sdcard
	 * 
	 * @return true | false
	 */
	private boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts as usable; a read-only or removed card returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 初始化popupWindow
	 */
	private void initPopupWindow() {
		// The layout is inflated once and kept in popView.
		if (popView == null) {
			popView = LayoutInflater.from(this).inflate(
					R.layout.camera_or_img, null, false);
		}

		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// Focusable plus outside-touchable with a background lets a touch outside or the back key
		// close the popup.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		// 必须设置BackgroundDrawable后setOutsideTouchable(true)才会有效 这与显示的位置有关系，如果在锚点下面show的话不设back也可以
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 在点击外边可取消
		// 设置动画
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);

		// The popup's items route to onClick, where each one dismisses the popup.
		popView.findViewById(R.id.funtions).setOnClickListener(this);
		popView.findViewById(R.id.img).setOnClickListener(this);
		popView.findViewById(R.id.camera).setOnClickListener(this);
		popView.findViewById(R.id.choise_cancel).setOnClickListener(this);
	}
}
