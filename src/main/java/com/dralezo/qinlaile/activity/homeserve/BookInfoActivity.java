/*
 * Collects a home-service booking (address, phone, time and remark) for the worker and service
 * type passed in the intent, and posts it to the server. The address and phone are prefilled from
 * SHPUtils. The time comes from a date dialog that chains into a time dialog, after which
 * updateTimeDisplay writes the text and clears any time more than about one month past the server
 * time fetched at startup. Any text edit or date pick sets ischange, which makes both back paths
 * ask before discarding. toUpData checks the fields in order and, on code 10000, opens
 * MyOrderActivity and finishes.
 */
package com.dralezo.qinlaile.activity.homeserve;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.associator.my_order.MyOrderActivity;
import com.dralezo.qinlaile.activity.util.CheckStringUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：BookInfoActivity.java
 * 说明：填写预约信息界面
 */
public class BookInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Captured once in onCreate; currentYear/Month/Day, setDateTime and setTimeOfDay all read this
	 * same instant, not the time at which they run.
	 */
	private Calendar calendar;
	private TextView bookTime;
	private EditText location;
	private EditText phoneNum;
	private EditText beizhu;
	private String loactionStr;
	private String phoneStr;
	private String beizhuStr;
	private String timeStr;
	private String serverPersonalId;
	private String serverTypeId;
	/**
	 * The date and time last picked in the dialogs; mMonth is 0-based like Calendar.MONTH, and
	 * every field is 0 until a dialog or setter fills it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Today's date at creation; onPrepareDialog resets the date picker to it on every showing.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	/**
	 * Server time from toGetSystemTime, compared with the chosen time in updateTimeDisplay; null
	 * while the request is pending or after it failed.
	 */
	private Long serverTime;
	/**
	 * 1-based month of serverTime, used to choose a 30- or 31-day booking window.
	 */
	protected Integer month;
	
	/**
	 * Set by any text edit or date pick; when true, the back key and the top back button ask
	 * before finishing.
	 */
	private boolean ischange;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_info);
		calendar = Calendar.getInstance(Locale.CHINA);
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		Intent intent = getIntent();
		serverPersonalId = intent.getStringExtra("workerId");
		serverTypeId = intent.getStringExtra("typeId");
		initTop("填写预约信息");
		initView();
		// serverTime and month stay null until this request returns code 10000. The one-month
		// check in updateTimeDisplay depends on both and is skipped until then.
		toGetSystemTime();
	}

	/**
	 * 方法名：toGetSystemTime();
	 * 功能描述：获取服务器时间
	 */
	private void toGetSystemTime() {
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/sysTime.html", this, null, new ConnectUtil.CallBack() {		
			@Override
			public void onSuccessCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Only code 10000 fills serverTime and month; any other code or a
					// JSONException leaves both null, which turns the one-month check off.
					if (json.getInt("code") == 10000) {
						serverTime = json.getLong("time");
						String time = DateUtil.longToDateTime(serverTime, "yyyy-MM-dd");
						// The formatted string is yyyy-MM-dd, so the middle field is the month,
						// and a value such as "07" becomes 7 through Integer.valueOf.
						String[] timeArr = time.split("-");
						month = Integer.valueOf(timeArr[1]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailureCallBack(HttpException e, String result) {
				// On network failure only the trace is printed; booking still works, just without
				// the date limit.
				e.printStackTrace();			
			}
		}, 0, null);
	}

	/**
	 * 方法名：toUpData()
	 * 功能描述：提交预约信息
	 */
	private void toUpData() {
		// 获取填写的信息
		loactionStr = location.getText().toString().trim();
		phoneStr = phoneNum.getText().toString().trim();
		timeStr = bookTime.getText().toString().trim();
		beizhuStr = beizhu.getText().toString().trim();
		// 判断填写信息是否完整
		if ("".equals(loactionStr)) {
			ToastUtil.mackToastSHORT("请填写服务地址", this);
		} else if ("".equals(phoneStr)) {
			ToastUtil.mackToastSHORT("请填写联系电话", this);
		} else {
			// checkAccount returns null for an accepted number, and otherwise the message to show.
			String checkAccountResult = CheckStringUtil.checkAccount(phoneStr);
			if (checkAccountResult != null) {
				ToastUtil.mackToastSHORT(checkAccountResult, this);
			} else if ("".equals(timeStr)) {
				ToastUtil.mackToastSHORT("请填写预约时间", this);
			} else if ("".equals(beizhuStr)) {
				ToastUtil.mackToastSHORT("请填写备注", this);
			} else {
				// 填写完整提交预约信息
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				// serverTypeId and serverPersonalId are sent exactly as read from the intent
				// extras in onCreate.
				paramsMap.put("typeId", serverTypeId);
				paramsMap.put("workerId", serverPersonalId);
				paramsMap.put("address", loactionStr);
				paramsMap.put("tel", phoneStr);
				paramsMap.put("time", timeStr);
				paramsMap.put("remark", beizhuStr);
				new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/submitReservation.html?act=submit", this,
						paramsMap, new ConnectUtil.CallBack() {

							@Override
							public void onSuccessCallBack(String result) {
								try {
									JSONObject json = new JSONObject(result);
									// The server message is shown for every parsed reply, success
									// or not; only code 10000 moves on to the order list and
									// closes this screen.
									ToastUtil.mackToastSHORT(json.getString("message"), BookInfoActivity.this);
									if (json.getInt("code") == 10000) {
										Intent intentToMain = new Intent(BookInfoActivity.this,
												MyOrderActivity.class);
										startActivity(intentToMain);
										finish();//跳转
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailureCallBack(HttpException e, String result) {

							}
						}, 1, "正在为您提交预约信息请稍后");
			}
		}
	}

	/**
	 * 方法名：initView()
	 * 功能描述：初始化所有控件
	 */
	private void initView() {
		String country = SHPUtils.getParame(this, "country_name");
		String province = SHPUtils.getParame(this, "province_name");
		String city = SHPUtils.getParame(this, "city_name");
		String district = SHPUtils.getParame(this, "district");
		// The stored district may be the text "null", which is blanked. The parts are then joined
		// as province, city, district, country, detail with no separators.
		district = "null".equals(district) ? "" : district;
		String detail = SHPUtils.getParame(this, "detail_location");
		location = (EditText) findViewById(R.id.book_detail);
		// The prefilled text is set before the watchers are attached at the end of this method, so
		// it does not set ischange.
		location.setText(province + city + district + country + detail);
		phoneNum = (EditText) findViewById(R.id.book_phone_num);
		phoneNum.setText(SHPUtils.getParame(this, "phone_num"));
		bookTime = (TextView) findViewById(R.id.book_time);
		beizhu = (EditText) findViewById(R.id.book_beizhu);
		findViewById(R.id.book_commit).setOnClickListener(this);
		bookTime.setOnClickListener(this);
		beizhu.addTextChangedListener(new Watcher());
		location.addTextChangedListener(new Watcher());
		phoneNum.addTextChangedListener(new Watcher());
	}

	@Override
	public void onClick(View v) {
		// Only book_time and book_commit are registered with this listener, so any other click is
		// a submit.
		if (v.getId() == R.id.book_time) {
			showDialog(DATE_DIALOG_ID);
		} else {
			toUpData();
		}
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// The date is only held here; the text field changes after the time dialog returns and
			// updateTimeDisplay runs.
			ischange = true;
			// 显示时间
			showDialog(TIME_DIALOG_ID);
		}
	};

	// 设置显示为当前日期
	private void setDateTime() {
		// Copies the creation-time date into the selection, then redraws with whatever mHour and
		// mMinute already hold.
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		updateTimeDisplay();
	}

	private void updateDateDisplay() {
		// Writes the date alone, with month and day padded to two digits: mMonth 2 and mDay 5 give
		// "-03-05" after the year.
		bookTime.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append(mDay < 10 ? "0" + mDay : mDay));
	}

	private void setTimeOfDay() {
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		updateTimeDisplay();
	}

	private void updateTimeDisplay() {
		// The minute is padded but the hour is not, so mHour 9 and mMinute 7 give "9:07" after the
		// date and a space.
		bookTime.setText(
				new StringBuilder()
						// Month is 0 based so add 1
						.append(mYear).append("-")
						.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
								: (mMonth + 1))
						.append("-")
						.append(mDay < 10 ? "0" + mDay : mDay).append(" ")
						.append(mHour)
						.append(":")
						.append(mMinute < 10 ? "0" + mMinute : mMinute));
		// Without server time, the chosen text is kept unchecked.
		if (serverTime == null || month == null) {
			return;
		}
		// The parsed value is divided by 1000 before it is compared with serverTime, so both sides
		// are taken in seconds.
		long choiceTime = DateUtil.DateTime2Long(bookTime.getText().toString(), "yyyy-MM-dd HH:mm")/1000;
		// Thirty days in seconds (30 × 86400). A 31-day month adds one day, giving 2678400. The
		// month is the server's current month, not the picked one, and February falls in the
		// 30-day case.
		long monthSecond = 2592000;
		if (month==1||month==3||month==5||month==7||month==8||month==10||month==12) {
			monthSecond+=86400;
		}
		// Only times too far ahead are cleared; a time earlier than serverTime passes this check.
		if (choiceTime - serverTime > monthSecond) {
			bookTime.setText("");
			ToastUtil.mackToastLONG("预约时间超过当前时间一个月，请重新选择预约时间", this);
		}
	}

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	/**
	 * Managed dialogs: each is built once per id from the current fields, and onPrepareDialog sets
	 * its values before every showing. Unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);
			break;
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(currentYear, currentMonth,
					currentDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (ischange) {
			// Only dialogCancle closes the screen; dialogSure does nothing, which leaves the user
			// on the form.
			MyDialog.getDialogAndshow(this, new MyDialog.DialogCallBack() {
				
				@Override
				public void dialogSure() {
				}
				
				@Override
				public void dialogCancle() {
					BookInfoActivity.this.finish();
				}
			}, "是否放弃对资料的修改？", "继续编辑","放弃", "继续编辑");
		} else {
			super.onBackPressed();
		}
	}

	private void initTop(String titleName) {
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(titleName);
		// Mirrors onBackPressed for the top back button, but calls finish directly when nothing
		// changed instead of super.onBackPressed.
		findViewById(R.id.left_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ischange) {
					MyDialog.getDialogAndshow(BookInfoActivity.this, new MyDialog.DialogCallBack() {
						
						@Override
						public void dialogSure() {
						}
						
						@Override
						public void dialogCancle() {
							BookInfoActivity.this.finish();
						}
					}, "是否放弃对资料的修改？", "继续编辑","放弃", "继续编辑");
				} else {
					finish();
				}
			}
		});
	}
	
	private class Watcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Marks the form changed before any edit to the address, phone or remark, deletions
			// included.
			ischange = true;
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
