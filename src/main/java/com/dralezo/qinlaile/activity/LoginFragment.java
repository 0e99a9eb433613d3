/*
 * Handles login by SMS code: the user enters a phone number, asks for a code, and then sends the
 * number and code to the server. The click handler checks the network and the input before it
 * calls toGetCheckCode or toLogin. Both send a POST through ConnectUtil and read the integer
 * "code" field of the JSON reply. Asking for a code starts a 60-second countdown on the code
 * button: a Timer task posts messages to a main-thread Handler, and the two share isCountingDown
 * and seconds. A successful login saves profile fields with SHPUtils, opens MainActivity and
 * finishes the host activity.
 */
package com.dralezo.qinlaile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ConnectStatuUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
	private View view;
	private LayoutInflater mInflater;
	private Activity activity;
	private EditText userPhoneEdit, checkCodeEdit;
	private TextView getCheckBtn;
	private MyTimerTask mTimerTask;
	private Timer timer;
	/**
	 * True from setUnClick until the handler's final tick, and it blocks new code requests while
	 * set; seconds holds the number shown in the button label.
	 */
	private boolean isCountingDown;
	private int seconds;
	private Context context;
	private boolean connectStatu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = activity.getApplicationContext();
		// The view is later inflated with this application-context inflater, not with the inflater
		// passed to onCreateView.
		mInflater = LayoutInflater.from(context);
		// Sends a flag-0 request to the login page with no mobile field, and its success callback
		// ignores the reply.
		toGetCheckCode(null, 0, "App/login.html");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = mInflater.inflate(R.layout.login, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because onCreateView has already stored the inflated view.
		view.findViewById(R.id.login_btn).setOnClickListener(this);
		getCheckBtn = (TextView) view.findViewById(R.id.getcheckcode_btn);
		userPhoneEdit = (EditText) view.findViewById(R.id.userphonenumber);
		checkCodeEdit = (EditText) view.findViewById(R.id.checkcode);
		getCheckBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.getcheckcode_btn:
			// A true result is treated as no network: a toast is shown and nothing is sent.
			connectStatu = ConnectStatuUtil.toJudgeConntion();
			if (connectStatu) {
				ToastUtil.mackToastSHORT("无法连接网络，请检测", activity);
				break;
			}
			String phoneName = userPhoneEdit.getText().toString().trim();
			if ("".equals(phoneName)) {
				ToastUtil.mackToastSHORT("请输入手机号码", activity);
				break;
			}
			// checkAccount returns null when it accepts the number; any other value is shown as
			// the error message.
			String checkAccountResult = CheckStringUtil.checkAccount(phoneName);
			if (checkAccountResult != null) {
				ToastUtil.mackToastSHORT(checkAccountResult, activity);
				break;
			}
			if ("".equals(phoneName)) {
				ToastUtil.mackToastSHORT("电话号码不能为空", context);
				break;
			}
			// isCountingDown stays true for the whole countdown, so taps during it send no new request.
			if (!isCountingDown) {
				// The countdown starts before the request is sent, so it runs whatever the server
				// replies.
				setUnClick();
				toGetCheckCode(phoneName, 1, "App/login.html?act=getSmsVerificationCode");
			}
			break;
		case R.id.login_btn:
			connectStatu = ConnectStatuUtil.toJudgeConntion();
			if (connectStatu) {
				ToastUtil.mackToastSHORT("无法连接网络，请检测", activity);
				break;
			}
			final String phoneNum = userPhoneEdit.getText().toString().trim();
			String checkCode = checkCodeEdit.getText().toString().trim();
			// Both inputs are trimmed, so a value of only spaces counts as empty and is rejected.
			if ("".equals(phoneNum) || phoneNum == null) {
				ToastUtil.mackToastSHORT("手机号不能为空！", context);
				break;
			}
			if ("".equals(checkCode) || checkCode == null) {
				ToastUtil.mackToastSHORT("验证码不能为空！", context);
				break;
			}
			toLogin(phoneNum, checkCode);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts mobile, code and app_id "1". Reply code 10000 saves the phone number, mid and the
	 * "info" profile fields; code 10004 shows the server's message; any other code gets no
	 * handling here.
	 */
	private void toLogin(final String phoneNum, String checkCode) {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("mobile", phoneNum);
		paramsMap.put("code", checkCode);
		paramsMap.put("app_id", "1");
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/login.html?act=login", activity, paramsMap,
				new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 10000) {
								ToastUtil.mackToastSHORT("登录成功", activity);
								String mid = json.getString("mid");
								SHPUtils.saveParame(activity, "phone_num", phoneNum);
								SHPUtils.saveParame(activity, "mid", mid);
								JSONObject jsonObj = json.getJSONObject("info");
								SHPUtils.saveParame(activity, "username", jsonObj.getString("realname"));
								SHPUtils.saveParame(activity, "usernickname", jsonObj.getString("nickname"));
								SHPUtils.saveParame(activity, "userheadpath", jsonObj.getString("headimg"));
								SHPUtils.saveParame(activity, "curent_country", jsonObj.getString("village"));
								SHPUtils.saveParame(activity, "country_name", jsonObj.getString("village_name"));
								SHPUtils.saveParame(activity, "default_address", jsonObj.getString("shipping_addr"));
								SHPUtils.saveParame(activity, "detail_location", jsonObj.getString("address"));
								SHPUtils.saveParame(activity, "default_address", jsonObj.getString("shipping_addr"));
								SHPUtils.saveParame(activity, "province_name", jsonObj.getString("province_name"));
								SHPUtils.saveParame(activity, "city_name", jsonObj.getString("city_name"));
								SHPUtils.saveParame(context, "is_house_worker", jsonObj.getString("is_house_worker"));
								// Finishing the host activity after starting MainActivity keeps
								// the login screen off the back stack.
								Intent intent = new Intent(activity, MainActivity.class);
								startActivity(intent);
								activity.finish();
							} else if (code == 10004) {
								ToastUtil.mackToastSHORT(json.getString("message"), activity);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {

					}
				}, 1, "正在登陆请稍等……");
	}

	// flag 0 only contacts the login page; any other value requests an SMS code for phoneName
	private void toGetCheckCode(String phoneName, final int flag, String url) {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("app_id", "1");
		// Only code requests carry the mobile number.
		if (flag != 0) {
			paramsMap.put("mobile", phoneName);
		}
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, url, activity, paramsMap,
				new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						// Replies are parsed only for code requests; for example, flag 1 toasts
						// success on 10000 and shows the server message on 10004.
						if (flag != 0) {
							try {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								if (code == 10000) {
									ToastUtil.mackToastSHORT("验证码发送成功！", activity);
								} else if (code == 10004) {
									ToastUtil.mackToastSHORT(json.getString("message"), activity);
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {

					}
				}, flag, "正在获取验证码，请稍等……");
	}

	/**
	 * Runs on the Timer's background thread, so it only posts message 1 and leaves all view
	 * changes to the handler.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Starting from 60, each tick subtracts one until the label shows 1. The next
				// tick, about 60 seconds after the tap, restores the button, clears isCountingDown
				// and cancels the timer.
				if (seconds > 1) {
					seconds--;
					getCheckBtn.setText("重新获取(" + seconds + ")");
				} else {
					isCountingDown = false;
					getCheckBtn.setTag("1");
					getCheckBtn.setBackgroundResource(R.drawable.getkeycodegree);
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

	private void setUnClick() {
		// Tag "0" marks the button as counting down, and the handler sets it back to "1" when the
		// countdown ends.
		getCheckBtn.setTag("0");
		isCountingDown = true;
		getCheckBtn.setBackgroundResource(R.drawable.getkeycode);
		seconds = 60;
		getCheckBtn.setText("重新获取(" + seconds + ")");
		// A daemon Timer, so its thread does not keep the process alive. The first tick comes
		// after 1000 ms and then one every 1000 ms.
		timer = new Timer(true);
		// Any earlier task is cancelled before it is replaced, so only one task posts ticks.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new MyTimerTask();
		timer.schedule(mTimerTask, 1000, 1000);
	}
}
