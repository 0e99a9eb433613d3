/*
 * Registration screen as a support fragment, where a user asks for an SMS verification code and
 * then registers with name, phone number and code. On creation it sends a bare POST to the
 * registration endpoint and ignores the reply. A code request locks the code button through a 60
 * second countdown: a daemon Timer posts message 1 every second to a Handler, which updates the
 * label on the thread the Handler was built on. A successful registration stores the returned
 * account fields and moves on to BindingLocationActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ConnectStatuUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistFragment extends Fragment implements View.OnClickListener {

	private Activity activity;
	private View view;
	/** Verification code input */
	private EditText checkCodeEdit;
	/** User name input */
	private EditText userNameEdit;
	/** Phone number input */
	private EditText userPhoneEdit;
	/** Button that requests a verification code */
	private TextView getCheckBtn;
	/** Result of the connection check */
	private boolean connectStatu;

	/**
	 * Created anew on each countdown start; cancelled and cleared when the countdown ends or the
	 * fragment is destroyed.
	 */
	private Timer timer;
	private MyTimerTask mTimerTask;
	/**
	 * Remaining countdown value shown on the code button; set to 60 and decremented once per tick.
	 */
	private int seconds;
	private Context context;
	/** True while the countdown runs and a new code cannot be requested */
	private boolean isCountingDown;
	/**
	 * Owns the progress dialog shown while a request is running; every response callback dismisses
	 * it through this instance.
	 */
	private ConnectUtil connect;
	/**
	 * Built from the application context in onCreate, and used by onCreateView in place of the
	 * inflater it is given.
	 */
	private LayoutInflater mInflater;
	private RelativeLayout registBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs while the fragment is attached, so getActivity() gives the host activity
		// that all requests and toasts use.
		activity = getActivity();
		connect = new ConnectUtil();
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		// Fires as soon as the fragment is created, before any view exists; both callbacks are
		// empty.
		visitRegisterPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The inflated root is kept so onActivityCreated can look up the input views from it after
		// this returns.
		view = mInflater.inflate(R.layout.regist, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These lookups depend on view from onCreateView, which the fragment lifecycle runs before
		// this method.
		userNameEdit = (EditText) view.findViewById(R.id.username);
		userPhoneEdit = (EditText) view.findViewById(R.id.userphonenumber);
		checkCodeEdit = (EditText) view.findViewById(R.id.checkcode);
		getCheckBtn = (TextView) view.findViewById(R.id.getcheckcode_btn);
		registBtn = (RelativeLayout) view.findViewById(R.id.regist_btn);
		initEvent();
	}

	/**
	 * Registers the click listeners.
	 */
	private void initEvent() {
		getCheckBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);

	}

	/**
	 * Disables the verification code button and starts a 60 second countdown.
	 */
	private void setUnClick() {
		// Shows the locked state; the click handler checks isCountingDown, not this tag, before
		// allowing a new request.
		getCheckBtn.setTag("0");
		isCountingDown = true;
		getCheckBtn.setBackgroundResource(R.drawable.getkeycode);
		// Example: the label starts at 60, drops to 1 after 59 ticks, and the 60th tick, about 60
		// s after start, unlocks the button.
		seconds = 60;
		getCheckBtn.setText("\u91cd\u65b0\u83b7\u53d6(" + seconds + ")");
		// The true flag makes the timer thread a daemon, so it does not keep the process alive by
		// itself.
		timer = new Timer(true);
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new MyTimerTask();
		// The first tick comes one second after scheduling, so the starting value of 60 stays on
		// screen for a full second.
		timer.schedule(mTimerTask, 1000, 1000);
	}

	/**
	 * Built when the fragment is constructed, so it handles messages on that thread's looper,
	 * where changing the button is allowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Counts down while more than one second is left; the tick that finds 1 restores
				// the button instead of showing 0.
				if (seconds > 1) {

					seconds = seconds - 1;
					getCheckBtn.setText("\u91cd\u65b0\u83b7\u53d6(" + seconds + ")");
				} else {
					getCheckBtn.setTag("1");
					isCountingDown = false;
					getCheckBtn.setBackgroundResource(R.drawable.getkeycodegree);
					getCheckBtn.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
				break;
			}
		};
	};

	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so it only posts a message and leaves all view changes to
			// the handler.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcheckcode_btn:
			// A true result is treated as "no network": a toast is shown and the click is
			// abandoned.
			connectStatu = ConnectStatuUtil.toJudgeConntion();
			if (connectStatu) {
				ToastUtil.mackToastSHORT("\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc\uff0c\u8bf7\u68c0\u6d4b", activity);
				return;
			}
			String phoneName = userPhoneEdit.getText().toString().trim();
			if ("".equals(phoneName)) {
				ToastUtil.mackToastSHORT("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801", activity);
				return;
			}
			// A non-null return is used as the error text to show; null means the number passed
			// the check.
			String checkAccountResult = CheckStringUtil.checkAccount(phoneName);
			if (checkAccountResult != null) {
				ToastUtil.mackToastSHORT(checkAccountResult, activity);
				return;
			}
			if ("".equals(phoneName)) {
				ToastUtil.mackToastSHORT("\u7535\u8bdd\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a", context);
			} else {
				// Clicks during a running countdown do nothing, so only one code request is sent
				// per 60 second window.
				if (!isCountingDown) {
					setUnClick();
					// The countdown starts before the request is sent, so the button stays locked
					// even if the request fails.
					connect.showProgressDialog(activity, "\u6b63\u5728\u4e3a\u60a8\u83b7\u53d6\u9a8c\u8bc1\u7801", 0);
					toGetCheckCode(phoneName);
				}
			}
			break;
		case R.id.regist_btn:
			connectStatu = ConnectStatuUtil.toJudgeConntion();
			if (connectStatu) {
				ToastUtil.mackToastSHORT("\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc\uff0c\u8bf7\u68c0\u6d4b", activity);
				return;
			}
			final String userName = userNameEdit.getText().toString().trim();
			final String phoneNum = userPhoneEdit.getText().toString().trim();
			final String checkCode = checkCodeEdit.getText().toString().trim();
			if ("".equals(userName) || userName == null) {
				ToastUtil.mackToastSHORT("\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a\uff01", context);
			} else if ("".equals(phoneNum) || phoneNum == null) {
				ToastUtil.mackToastSHORT("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01", context);
			} else if ("".equals(checkCode) || checkCode == null) {
				ToastUtil.mackToastSHORT("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01", context);
			} else {

				// The dialog is dismissed in whichever callback of toRegist runs, on failure or on
				// success.
				connect.showProgressDialog(activity, "\u6b63\u5728\u4e3a\u60a8\u6ce8\u518c", 0);
				toRegist(userName, phoneNum, checkCode);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the registration request.
	 * 
	 * @param userName
	 *            user name
	 * @param phoneNum
	 *            phone number
	 * @param checkCode
	 *            verification code
	 */
	private void toRegist(final String userName, final String phoneNum, String checkCode) {
		RequestParams params = new RequestParams();
		// The params object returned by ConnectUtil.setDataDidAndMd5 replaces the local one before
		// the form fields are added.
		params = ConnectUtil.setDataDidAndMd5(params, activity);
		params.addBodyParameter("mobile", phoneNum);
		params.addBodyParameter("name", userName);
		params.addBodyParameter("code", checkCode);
		params.addBodyParameter("app_id", "1");

		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://www.service-host.example/App/register.html?act=bindMobile", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String errorMsg) {
						// errorMsg comes straight from the HTTP library and is shown to the user
						// as is.
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						connect.progressDismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Dismissed before parsing, so a malformed reply still closes the dialog;
						// the JSONException is then only printed.
						connect.progressDismiss();
						String result = info.result;
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							String message = json.getString("message");
							// The server's message is shown for every parsed reply; on a code
							// other than 10000 a second, fixed toast follows it.
							ToastUtil.mackToastSHORT(message, context);
							if (code == 10000) {
								// Only on code 10000 are mid and is_house_worker read; a reply
								// missing either throws a JSONException and the user is not moved
								// on.
								String mid = json.getString("mid");
								SHPUtils.saveParame(context, "mid", mid);
								SHPUtils.saveParame(context, "username", userName);
								SHPUtils.saveParame(context, "phone_num", phoneNum);
								SHPUtils.saveParame(context, "is_house_worker", json.getString("is_house_worker"));
								// The next screen opens and the host activity finishes, so back
								// navigation does not return to registration.
								Intent intent = new Intent(activity, BindingLocationActivity.class);
								activity.startActivity(intent);
								activity.finish();
							} else {
								ToastUtil.mackToastSHORT("\u6ce8\u518c\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u6ce8\u518c", activity);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	public void onDestroy() {
		// Cancelling stops further ticks from being scheduled once the fragment is gone.
		if (timer != null) {// stop the countdown timer
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/** Requests an SMS verification code for the given phone number. */
	private void toGetCheckCode(String phoneName) {
		RequestParams params = new RequestParams();
		params = ConnectUtil.setDataDidAndMd5(params, activity);

		params.addBodyParameter("mobile", phoneName);
		params.addBodyParameter("app_id", "1");
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://www.service-host.example/App/register.html?act=getSmsVerificationCode",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String errorMsg) {
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						connect.progressDismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Only the server's message is shown; the reply code is not checked, and
						// the countdown runs on whatever the result.
						connect.progressDismiss();
						String result = info.result;
						try {

							JSONObject json = new JSONObject(result);
							ToastUtil.mackToastSHORT(json.getString("message"), activity);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/** Sends the initial registration request; the response is ignored. */
	private void visitRegisterPage() {
		RequestParams params = new RequestParams();
		params = ConnectUtil.setDataDidAndMd5(params, activity);

		params.addBodyParameter("app_id", "1");
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://www.service-host.example/App/register.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String errorMsg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

					}
				});
	}
}
