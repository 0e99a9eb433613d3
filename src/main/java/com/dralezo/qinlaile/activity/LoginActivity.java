/*
 * Signs a user in either with a phone number and SMS code or through QQ or WeChat authorization
 * via UMShareAPI, then stores the returned profile through SHPUtils. Button clicks all go through
 * onClick. The code button checks the number, starts a 60-second countdown in which a Timer posts
 * ticks to handler, and requests an SMS; the login button hands the number and code to toLogin.
 * The QQ and WeChat buttons set loginway and start authorization, whose result comes back through
 * onActivityResult into umAuthListener, which reads the platform profile and calls isBinded. On
 * code 10000 both login paths save the profile, broadcast "villageischange" and finish every
 * activity in CommonConfig.activityList.
 */
package com.dralezo.qinlaile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ConnectStatuUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private TextView loginBtn;
	private TextView registBtn;
	private TextView getCheckBtn;
	private EditText userPhoneEdit;
	private EditText checkCodeEdit;
	private Timer timer;
	/**
	 * The countdown task now scheduled; setUnClick keeps it so it can cancel the old task before
	 * scheduling a new one.
	 */
	private MyTimerTask mTimerTask;
	/**
	 * Set in setUnClick and cleared by handler when the countdown ends; while true, taps on the
	 * code button send no new request.
	 */
	private boolean isCountingDown;
	private int seconds;
	private Context context;
	private ConnectUtil connectUtil;
	/**
	 * Holds the last result of ConnectStatuUtil.toJudgeConntion(); a true value is treated as "no
	 * network" and stops the request.
	 */
	private boolean connectStatu;
	private UMShareAPI umShareAPI;
	/**
	 * 1 for QQ and 2 for WeChat, set in onClick before authorization starts. isBinded sends the
	 * openid as the QQ parameter only for 1; any other value goes out as the WeChat one.
	 */
	private int loginway = 0;
	/**
	 * Two-step flow: once authorization succeeds, onComplete asks the same platform for the user's
	 * profile, and the nested listener passes the openid, screen name and avatar on to isBinded.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			umShareAPI.getPlatformInfo(LoginActivity.this, platform,
					new UMAuthListener() {
						private String userHead;
						private String name;
						private String openid;

						@Override
						public void onError(SHARE_MEDIA platform, int action,
								Throwable t) {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform,
								int action, Map<String, String> data) {
							// This dialog belongs to the connectUtil field, and isBinded's
							// callbacks close it through the same field, so both must use that one
							// instance.
							connectUtil.showProgressDialog(LoginActivity.this,
									"请稍后……", 0);

							// Only three keys are copied; a key that is missing or null leaves its
							// field null, and isBinded is still called with whatever was found.
							Set<String> set = data.keySet();
							// 采用for each循环遍历
							for (String key : set) {
								String value = data.get(key);
								if (value != null) {
									if (key.equals("profile_image_url")) {
										userHead = value;
									}
									if (key.equals("screen_name")) {
										name = value;
									}
									if (key.equals("openid")) {
										openid = value;
									}

								}

							}
							isBinded(loginway, openid, name, userHead);
						}

						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
						}
					});

		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Runs on the main thread, so the timer thread only posts message 1 here and never touches the
	 * button itself.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Ticks arrive once a second after seconds is set to 60: the label counts 59, 58 …
				// 1, and on the tick that finds seconds at 1 the button text resets, the flag
				// clears and the timer is cancelled, about 60 seconds in all.
				if (seconds > 1) {
					seconds--;
					getCheckBtn.setText("重新获取(" + seconds + ")");
				} else {
					isCountingDown = false;
					getCheckBtn.setTag("1");
					getCheckBtn.setText("获取验证码");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new);
		CommonConfig.activityList.add(this);
		// The platform keys are registered before UMShareAPI.get runs below, so the social buttons
		// have them once the screen is created.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		PlatformConfig
				.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		context = getApplicationContext();
		initView();
		initEvent();
		InitTopView.initTop("登录", this);
		connectUtil = new ConnectUtil();
		umShareAPI = UMShareAPI.get(this);
	}

	private void initEvent() {
		loginBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
	}

	private void initView() {
		loginBtn = (TextView) findViewById(R.id.login);
		registBtn = (TextView) findViewById(R.id.regist);
		getCheckBtn = (TextView) findViewById(R.id.getcheckcode_btn);
		userPhoneEdit = (EditText) findViewById(R.id.userphonenumber);
		checkCodeEdit = (EditText) findViewById(R.id.check_code);
		// The code button and both social buttons get their listener here, while login and
		// register get theirs in initEvent. Both run in onCreate, before any click can reach
		// onClick.
		getCheckBtn.setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.weixin_login).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.getcheckcode_btn:
			connectStatu = ConnectStatuUtil.toJudgeConntion();
			if (connectStatu) {
				ToastUtil.mackToastSHORT("无法连接网络，请检测", context);
				break;
			}
			String phoneName = userPhoneEdit.getText().toString().trim();
			if ("".equals(phoneName)) {
				ToastUtil.mackToastSHORT("请输入手机号码", context);
			} else {

				String checkAccountResult = CheckStringUtil
						.checkAccount(phoneName);
				if (checkAccountResult != null) {
					ToastUtil.mackToastSHORT(checkAccountResult, context);
				} else {
					// A tap during the countdown does nothing. Otherwise setUnClick locks the
					// button first, so a second tap before the server replies is already blocked,
					// then the code request goes out with flag 1.
					if (!isCountingDown) {
						// button不可点击
						setUnClick();
						// 获取验证码
						toGetCheckCode(phoneName, 1,
								"App/login.html?act=getSmsVerificationCode");
					}
				}
			}
			break;
		case R.id.login:
			connectStatu = ConnectStatuUtil.toJudgeConntion();
			if (connectStatu) {
				ToastUtil.mackToastSHORT("无法连接网络，请检测", context);
				break;
			}
			String phoneNum = userPhoneEdit.getText().toString().trim();
			String checkCode = checkCodeEdit.getText().toString().trim();
			// Both fields are trimmed, so input made only of spaces counts as empty and never
			// reaches toLogin.
			if ("".equals(phoneNum) || (phoneNum == null)) {
				ToastUtil.mackToastSHORT("手机号不能为空！", context);
			} else if ("".equals(checkCode) || (checkCode == null)) {
				ToastUtil.mackToastSHORT("验证码不能为空！", context);
			} else {
				// 确认登录
				toLogin(phoneNum, checkCode);
			}
			break;
		case R.id.regist:
			// Registration opens on top of this screen; nothing here waits for a result from it.
			Intent intent = new Intent(context, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.qq_login:
			// loginway must be set before doOauthVerify, because the nested listener reads it
			// later, when the profile arrives.
			loginway = 1;
			SHARE_MEDIA qq_Platform = SHARE_MEDIA.QQ;
			umShareAPI.doOauthVerify(LoginActivity.this, qq_Platform,
					umAuthListener);
			break;
		case R.id.weixin_login:
			loginway = 2;
			SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
			umShareAPI.doOauthVerify(LoginActivity.this, platform,
					umAuthListener);
			break;
		default:
			break;
		}

	}

	/**
	 * 查看第三方登录是否绑定手机号
	 * 
	 * @param type
	 * @param id
	 * @param name
	 * @param userHead
	 */
	private void isBinded(final int type, final String id, final String name,
			final String userHead) {
		// Asks the server whether the social account is tied to a phone number. Code 10000 means
		// it is, and the user is logged in as in toLogin. Code 10006 opens BindPhoneActivity with
		// the account details. Any other code does nothing beyond closing the progress dialog.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("clientid", SHPUtils.getParame(context, "clientid"));
		// type 1 sends the openid as app_qq_openid; every other value sends it as app_wx_openid.
		if (type == 1) {
			paramsMap.put("app_qq_openid", id);
		} else {
			paramsMap.put("app_wx_openid", id);
		}
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/login.html?act=login",
				LoginActivity.this, paramsMap, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						// The dialog shown in the profile callback closes first, so it closes
						// whatever code the server returns.
						connectUtil.progressDismiss();
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 10000) {
								// 绑定了手机号
								ToastUtil.mackToastSHORT("登录成功",
										context);
								String mid = json.getString("mid");
								SHPUtils.saveParame(context, "mid",
										mid);
								JSONObject jsonObj = json.getJSONObject("info");
								SHPUtils.saveParame(context, "phone_num",
										jsonObj.getString("mobile"));
								SHPUtils.saveParame(
										context, "username", jsonObj.getString("realname"));
								SHPUtils.saveParame(
										context, "usernickname", jsonObj.getString("nickname"));
								SHPUtils.saveParame(context,
										"userheadpath", jsonObj.getString("headimg"));

								String province_id = jsonObj
										.getString("province_id");
								String properid = jsonObj
										.optString("property_user_id");
								// org.json's getString turns a JSON null into the text "null", so
								// these string comparisons are how missing server values are
								// found; with no province, the location keys keep their earlier
								// stored values.
								if (!"null".equals(province_id)) {
									SHPUtils
											.saveParame(
													context,
													"curent_province",
													province_id);
									SHPUtils.saveParame(
											context,
											"curent_country",
											jsonObj.getString("village"));

									SHPUtils.saveParame(context,
											"district", jsonObj.getString("area_name"));
									SHPUtils.saveParame(context,
											"district_id", jsonObj.getString("area_id"));
									SHPUtils.saveParame(context,
											"curent_city",
											jsonObj.getString("city_id"));
									SHPUtils.saveParame(context,
											"properid", properid);

								}
								String country_name = jsonObj
										.getString("village_name");
								// Each optional text field that comes back as "null" is saved as
								// an empty string instead, so later screens never show the word
								// "null".
								if ("null".equals(country_name)) {
									SHPUtils.saveParame(context,
											"country_name", "");
								} else {
									SHPUtils.saveParame(context,
											"country_name", country_name);
								}
								String detail_add = jsonObj.getString("address");
								if ("null".equals(detail_add)) {
									SHPUtils.saveParame(context,
											"detail_location", "");
								} else {
									SHPUtils.saveParame(context,
											"detail_location", detail_add);
								}
								String default_add = jsonObj
										.getString("shipping_addr");
								if ("null".equals(default_add)) {
									SHPUtils.saveParame(context,
											"default_address", "");
								} else {
									SHPUtils.saveParame(context,
											"default_address", default_add);
								}

								String provinceName = jsonObj
										.getString("province_name");
								if ("null".equals(provinceName)) {
									SHPUtils.saveParame(context,
											"province_name", "");
								} else {
									SHPUtils.saveParame(context,
											"province_name", provinceName);
								}
								String cityName = jsonObj.getString("city_name");
								if ("null".equals(cityName)) {
									SHPUtils.saveParame(context,
											"city_name", "");
								} else {
									SHPUtils.saveParame(context,
											"city_name", cityName);

								}

								SHPUtils.saveParame(context, "is_house_worker",
										jsonObj.getString("is_house_worker"));
								// 发送广播
								Intent intent = new Intent();
								// Other screens listening for "villageischange" learn that the
								// user and location data may have changed.
								intent.setAction("villageischange");
								sendBroadcast(intent);
								// Every activity registered in CommonConfig.activityList is
								// finished, this one included, since onCreate added it.
								for (Activity activity : CommonConfig.activityList) {
									activity.finish();
								}
								finish();
							} else if (code == 10006) {
								// 未绑定手机号
								Intent bindIntend = new Intent(context,
										BindPhoneActivity.class);
								// type is passed along so BindPhoneActivity knows whether id is a
								// QQ or a WeChat openid.
								bindIntend.putExtra("id", id);
								bindIntend.putExtra("name", name);
								bindIntend.putExtra("userHead", userHead);
								bindIntend.putExtra("type", type);
								startActivity(bindIntend);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						e.printStackTrace();
						connectUtil.progressDismiss();
					}
				}, 0, "请稍等……");
	}

	/**
	 * 立即登录
	 * 
	 * @param phoneNum
	 * @param checkCode
	 */
	private void toLogin(final String phoneNum, String checkCode) {
		// Sends the number, SMS code, stored clientid and app_id "5" to the same login endpoint
		// that isBinded uses. Code 10000 saves the profile and closes the activity stack; code
		// 10004 shows the server's message; a JSON error is only printed.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobile", phoneNum);
		paramsMap.put("code", checkCode);
		paramsMap.put("clientid", SHPUtils.getParame(context, "clientid"));
		paramsMap.put("app_id", "5");

		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/login.html?act=login",
				LoginActivity.this, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 10000) {
								ToastUtil.mackToastSHORT("登录成功",
										context);
								// phone_num is saved from the number the user typed, while
								// isBinded takes it from the server's "mobile" field.
								String mid = json.getString("mid");
								SHPUtils.saveParame(context, "phone_num",
										phoneNum);
								SHPUtils.saveParame(context, "mid",
										mid);
								JSONObject jsonObj = json.getJSONObject("info");
								String realname = jsonObj.getString("realname");
								SHPUtils.saveParame(context, "username",
										realname);
								String nickname = jsonObj.getString("nickname");
								SHPUtils.saveParame(context, "usernickname",
										nickname);
								String headimg = jsonObj.getString("headimg");
								SHPUtils.saveParame(context, "userheadpath",
										headimg);
								String province_id = jsonObj
										.getString("province_id");
								String properid = jsonObj
										.optString("property_user_id");
								// Same rule as in isBinded: the location keys, including properid,
								// are written only when province_id is not the text "null".
								if (!"null".equals(province_id)) {
									SHPUtils
											.saveParame(
													context,
													"curent_province",
													province_id);
									SHPUtils.saveParame(context,
											"curent_country",
											jsonObj.getString("village"));

									SHPUtils.saveParame(
											context,
											"district",
													jsonObj.getString("area_name"));
									SHPUtils.saveParame(context,
											"district_id", jsonObj.getString("area_id"));
									SHPUtils.saveParame(
											context,
											"curent_city",
											jsonObj.getString("city_id"));
									SHPUtils.saveParame(context,
											"properid", properid);

								}
								String country_name = jsonObj
										.getString("village_name");
								if ("null".equals(country_name)) {
									SHPUtils.saveParame(context,
											"country_name", "");
								} else {
									SHPUtils.saveParame(context,
											"country_name", country_name);
								}
								String detail_add = jsonObj.getString("address");
								if ("null".equals(detail_add)) {
									SHPUtils.saveParame(context,
											"detail_location", "");
								} else {
									SHPUtils.saveParame(context,
											"detail_location", detail_add);
								}
								String default_add = jsonObj
										.getString("shipping_addr");
								if ("null".equals(default_add)) {
									SHPUtils.saveParame(context,
											"default_address", "");
								} else {
									SHPUtils.saveParame(context,
											"default_address", default_add);
								}

								String provinceName = jsonObj
										.getString("province_name");
								if ("null".equals(provinceName)) {
									SHPUtils.saveParame(context,
											"province_name", "");
								} else {
									SHPUtils.saveParame(context,
											"province_name", provinceName);
								}
								String cityName = jsonObj.getString("city_name");
								if ("null".equals(cityName)) {
									SHPUtils.saveParame(context,
											"city_name", "");
								} else {
									SHPUtils.saveParame(context,
											"city_name", cityName);

								}

								SHPUtils.saveParame(context, "is_house_worker",
										jsonObj.getString("is_house_worker"));
								// 发送广播
								Intent intent = new Intent();
								intent.setAction("villageischange");
								sendBroadcast(intent);
								for (Activity activity : CommonConfig.activityList) {
									activity.finish();
								}
								finish();
							} else if (code == 10004) {
								ToastUtil.mackToastSHORT(json.getString("message"),
										context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						e.printStackTrace();
					}
				}, 1, "请稍等……");

	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 * @param flag
	 * @param url
	 */
	private void toGetCheckCode(String phone, final int flag, String url) {
		// Requests an SMS code with app_id "1". When flag is 0 the mobile number is left out and
		// the reply is ignored; onClick always passes 1.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", "1");
		if (flag != 0) {
			paramsMap.put("mobile", phone);
		}
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, url,
				LoginActivity.this, paramsMap, new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// Only code 10000 (sent) and 10004 (server message) produce a toast; a
						// failed request is only printed, and the countdown already started keeps
						// running.
						if (flag != 0) {
							try {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								if (code == 10000) {
									ToastUtil.mackToastSHORT("验证码发送成功！",
											context);
								} else if (code == 10004) {
									ToastUtil.mackToastSHORT(json.getString("message"),
											context);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						e.printStackTrace();
					}
				}, flag, "正在获取验证码，请稍等……");

	}

	private void setUnClick() {
		// Starts the 60-second lock before the request goes out, sets the button tag to "0"
		// (handler sets it back to "1"), and shows the starting label at once so the first tick
		// can show 59.
		getCheckBtn.setTag("0");
		isCountingDown = true;
		// 60s后可点击
		seconds = 60;
		getCheckBtn.setText("重新获取(" + seconds + ")");
		// A daemon timer, so it does not keep the process alive; handler cancels it and clears the
		// field when the countdown ends.
		timer = new Timer(true);
		if (mTimerTask != null) {
			mTimerTask.cancel(); // 将原任务从队列中移除
		}
		mTimerTask = new MyTimerTask(); // 新建一个任务
		// First tick after one second, then one a second, matching the per-tick decrement in
		// handler.
		timer.schedule(mTimerTask, 1000L, 1000L);
	}

	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the timer thread; message 1 is the only case handler reacts to.
			handler.sendEmptyMessage(1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The authorization result is passed to UMShareAPI, which calls umAuthListener; results
		// with no Intent are not passed on.
		if (data != null) {
			umShareAPI.onActivityResult(requestCode, resultCode, data);
		}

	}

}
