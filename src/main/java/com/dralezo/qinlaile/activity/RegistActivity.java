/*
 * Registers a user by mobile number. One button requests an SMS verification code and starts a
 * 60-second countdown; the other posts the name, number and code to the server. A single Timer
 * fires MyTimerTask every second, which posts the current value of what to the main-thread
 * handler. That value selects a phase: 1 ticks the countdown, 2 counts down the coupon dialog, and
 * 3 waits one final tick and then leaves. After a successful registration the user's details go
 * into preferences, the other listed activities are finished, a coupon is fetched and shown, and
 * the screen moves on to BindingLocationActivity.
 */
package com.dralezo.qinlaile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ConnectStatuUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity implements View.OnClickListener{
	private EditText userNameEdit,userPhoneEdit,checkCodeEdit;
	private TextView getCheckBtn,registBtn;
	private ConnectUtil connect;
	private boolean connectStatu;
	private Context context;
	private Timer timer;
	private boolean isCountingDown ;
	private MyTimerTask mTimerTask;
	/**
	 * Read by the timer thread on each tick. Changing it moves the same timer from the countdown
	 * to the coupon phases without creating a new one.
	 */
	public int what = 1;
	private Dialog couponDialog;
	private int seconds;
	private int dialogTime;
	private int dissmissTime;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Counts down while above 1: from 60 the button shows 59, 58 … 1, and the next
				// tick restores it. The timer is not cancelled here, so it keeps sending 1 and
				// hits the else branch until what changes.
				if (seconds>1) {
					seconds = seconds-1;
					getCheckBtn.setText("重新获取(" +seconds+ ")");
				}else{
					getCheckBtn.setTag("1");
					isCountingDown = false;
					getCheckBtn.setText("获取验证码");
				}
				break;
			case 2:
				// initDialog sets dialogTime to 6, so the dialog stays up for about six ticks
				// before it is dismissed and the phase switches to 3.
				dialogTime = dialogTime -1;
				if(dialogTime<=0){
					couponDialog.dismiss();
					what = 3;
				}
				break;
			case 3:
				// With dissmissTime at 1, one more tick after the dialog closes stops the timer
				// and opens the next screen.
				dissmissTime = dissmissTime-1;
				if(dissmissTime<=0){
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					finishActivity();
				} 
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_new);
		InitTopView.initTop("注册",this);
		context = getApplicationContext();
		connect = new ConnectUtil();
		initView();
	}
	
	public void initView(){
		userNameEdit = (EditText) findViewById(R.id.username);
		userPhoneEdit = (EditText) findViewById(R.id.userphonenumber);
		checkCodeEdit = (EditText) findViewById(R.id.checkcode);
		getCheckBtn = (TextView) findViewById(R.id.getcheckcode_btn);
		registBtn = (TextView)findViewById(R.id.regist_btn);
		initEvent();
	}
	private void initEvent() {
		getCheckBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
	}
	
	private void setUnClick() {
		// The tag "0"/"1" mirrors whether the countdown is running; onClick checks isCountingDown.
		getCheckBtn.setTag("0");
		isCountingDown = true;		
		seconds = 60;
		getCheckBtn.setText("重新获取(" +seconds+ ")");
		// Cancels any earlier timer so that only one task posts ticks.
		if (timer != null) {
			timer.cancel();
		}
	    timer = new Timer(true);
		mTimerTask = new MyTimerTask();
		// The first tick comes after one second, then one every second.
		timer.schedule(mTimerTask, 1000, 1000);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.getcheckcode_btn://获取验证码按钮
			// A true result is treated as having no network.
			connectStatu = ConnectStatuUtil.toJudgeConntion();
			if(connectStatu){
				ToastUtil.mackToastSHORT("无法连接网络，请检测", this);
				return;
			}	
			final String phoneName = userPhoneEdit.getText().toString().trim();
			if("".equals(phoneName)){
				ToastUtil.mackToastSHORT("请输入手机号码", this);
				return;
			}
			String checkAccountResult = CheckStringUtil.checkAccount(phoneName);
			if(checkAccountResult != null){
				ToastUtil.mackToastSHORT(checkAccountResult, this);
				return;
			}
			if("".equals(phoneName)){
				ToastUtil.mackToastSHORT("电话号码不能为空", this);
				return;
			}
			// While the countdown runs, further taps are ignored, so a new code can be requested
			// only after 60 seconds or after a failed request.
			if(!isCountingDown){
				setUnClick();
				connect.showProgressDialog(this, "正在为您获取验证码", 0);
				toGetCheckCode(phoneName);
			}
			break;
		case R.id.regist_btn:
			connectStatu = ConnectStatuUtil.toJudgeConntion();
			if(connectStatu){
				ToastUtil.mackToastSHORT("无法连接网络，请检测", this);
				return;
			}	
			final String userName = userNameEdit.getText().toString().trim();
			final String phoneNum = userPhoneEdit.getText().toString().trim();
			final String checkCode = checkCodeEdit.getText().toString().trim();
			// Checks the name, then the phone, then the code; the first empty one shows its
			// message and nothing is sent.
			if("".equals(userName)|| userName == null){
				ToastUtil.mackToastSHORT("姓名不能为空！", this);
				break;
			}else if("".equals(phoneNum)|| phoneNum == null){
				ToastUtil.mackToastSHORT("手机号不能为空！", this);
				break;
			}else if("".equals(checkCode)|| checkCode == null){
				ToastUtil.mackToastSHORT("验证码不能为空！", this);
				break;
			}else{
			connect.showProgressDialog(this, "正在为您注册", 0);
			toRegist(userName,phoneNum,checkCode);
			}
		default:
			break;
		}
	}
	private void toRegist(final String userName,final String phoneNum, String checkCode) {
		RequestParams params = new RequestParams();
		// The params pass through setDataDidAndMd5 before the form fields are added.
		params = ConnectUtil.setDataDidAndMd5(params, this);
		params.addBodyParameter("mobile", phoneNum);
		params.addBodyParameter("name", userName);
		params.addBodyParameter("code", checkCode);
		params.addBodyParameter("clientid", SHPUtils.getParame(this, "clientid"));
		params.addBodyParameter("app_id", "5");
		params.addBodyParameter("version_id", SHPUtils.getParame(this, "version_code"));
		params.addBodyParameter("version_mini", SHPUtils.getParame(this, "version_name"));
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.app-host.example/App/register.html?act=bindMobile",params,
		    new RequestCallBack<String>()  {
			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				Toast.makeText(context,errorMsg, Toast.LENGTH_SHORT).show();
				connect.progressDismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				connect.progressDismiss();
				String result = info.result;
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					String message = json.getString("message");
					// The server's message is shown for every code; any code other than 10000 is
					// followed by a second failure toast.
					ToastUtil.mackToastSHORT(message, context);
					if(code== 10000){//注册成功
						String mid = json.getString("mid");
						//保存用户id
						SHPUtils.saveParame(context, "mid", mid);
						//保存用户姓名
						SHPUtils.saveParame(context, "username", userName);
						//保存用户电话号码
						SHPUtils.saveParame(context, "phone_num", phoneNum);
						//保存用户身份
						SHPUtils.saveParame(context, "is_house_worker", json.getString("is_house_worker"));
						// Finishes every activity in CommonConfig.activityList before the coupon
						// request. This activity itself finishes later, in finishActivity.
						for (Activity activity : CommonConfig.activityList) {
							activity.finish();
						}
						// getCoupon reads mid back from preferences, so mid must be saved before
						// this call.
						getCoupon();//获取优惠卷
						return;
					}
					ToastUtil.mackToastSHORT("注册失败，请重新注册",context);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			   
		    }
		});
	}
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread and only posts a message carrying the current phase.
			handler.sendEmptyMessage(what);
		}
	}
	public void finishActivity() {
			Intent intent = new Intent(context, BindingLocationActivity.class);
		    startActivity(intent);
			// Closes the registration screen after starting the next one, so Back does not return
			// here.
			finish();
	}
	//获取优惠卷
	protected void getCoupon() {
		HashMap<String, String> map = new HashMap<String, String>();
		String mid = SHPUtils.getParame(getApplicationContext(), "mid");
		map.put("mid", mid);
		new ConnectUtil().toConntectServer(	HttpRequest.HttpMethod.POST, "App/coupon.html?act=getCoupon",
				this, map, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// On success the dialog is shown and what becomes 2, so the next tick
							// starts the dialog countdown. The dialog and the move on therefore
							// depend on the timer still running.
							if (json.getInt("code") == 10000) {
								String priceStr = json.getString("denomination");
								String startDate = DateUtil.longToDateTime(json.getLong("start_time"), "yyyy-MM-dd");
								String endDate = DateUtil.longToDateTime(json.getLong("end_time"), "yyyy-MM-dd");
								initDialog(priceStr, startDate, endDate);
								what=2;
							}else{
								// In every other case the timer is stopped so that its ticks do
								// not reach the handler after leaving, and the screen moves on
								// directly.
								if(mTimerTask!=null){
									mTimerTask.cancel();
									mTimerTask = null;
								}
								if(timer!=null){
									timer.cancel();
									timer = null;
								}
								finishActivity();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							finishActivity();
						}
					}
					@Override
					public void onFailureCallBack(HttpException e, String result) {
						ToastUtil.mackToastLONG(e.getMessage(), context);
						finishActivity();
					}
				}, 0, null);

	}

	protected void initDialog(String priceStr, String startDate, String endDate) {
		couponDialog = new Dialog(this,R.style.MyCouponDialog);
		View view =LayoutInflater.from(getApplicationContext()).inflate(R.layout.mycoupon, null,false);
		TextView priceText = (TextView) view.findViewById(R.id.price);
		TextView timeText = (TextView) view.findViewById(R.id.dialog_time);
		priceText.setText(priceStr);
		timeText.setText("有效期: "+startDate+"至"+endDate);
		couponDialog.setContentView(view);
		couponDialog.show();
		// The dialog cannot be cancelled, so only handler case 2 dismisses it.
		couponDialog.setCancelable(false);// 设置是否能取消
		// The dialog is shown for six ticks, then one more tick passes before the screen leaves.
		dialogTime = 6;
		dissmissTime = 1;
	}
	
	@Override
	public void onDestroy() {
		// Stops the timer so no ticks are posted to the handler after the activity is destroyed.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	//获取验证码
	private void toGetCheckCode(String phoneName) {
		RequestParams params = new RequestParams();
		params = ConnectUtil.setDataDidAndMd5(params, this);
		params.addBodyParameter("mobile", phoneName);
		params.addBodyParameter("app_id", "1");
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.app-host.example/App/register.html?act=getSmsVerificationCode",
				params, new RequestCallBack<String>()  {
	   		    @Override
				public void onFailure(HttpException exception, String errorMsg) {
	   		    	Toast.makeText(context,errorMsg, Toast.LENGTH_SHORT).show();
					connect.progressDismiss();
					// Restores the button and clears isCountingDown, so the user can request a
					// code again right away.
					getCheckBtn.setTag("1");
					isCountingDown = false;
					getCheckBtn.setText("获取验证码");
	   		    }
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					// On success it only shows the server's message; the countdown keeps running.
					connect.progressDismiss();
					String result = info.result;
					try {
						JSONObject json = new JSONObject(result);
						String message = json.getString("message");
						ToastUtil.mackToastSHORT(message, context);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    }
		    });
	}
	private void visitRegisterPage() {
		RequestParams params = new RequestParams();
		params = ConnectUtil.setDataDidAndMd5(params, this);
		params.addBodyParameter("app_id", "1");
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.app-host.example/App/register.html",
				params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String errorMsg) {
				}
			    @Override
				public void onSuccess(ResponseInfo<String> info) {
			   }
		});
	}
	
}
