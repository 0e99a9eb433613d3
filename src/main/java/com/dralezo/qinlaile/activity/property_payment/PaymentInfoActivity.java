/*
 * Lets a resident choose how many months of property fee to prepay for one home, which arrives in
 * the intent as a PropertyModel, and shows the running total and the date paid up to. Each plus or
 * minus tap rereads the month count from the screen, then recomputes the price into priceDoublic
 * and the end date from the base date. Tapping pay first asks the server for payment methods and
 * takes the id of the alipay entry. It then posts the order and hands the returned order parts and
 * pay config to AliPayUtil, which closes the screen on success.
 */
package com.dralezo.qinlaile.activity.property_payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.PropertyModel;
import com.dralezo.qinlaile.activity.util.AliPayUtil.AliPayUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写物业缴费信息界面
 *
 */
public class PaymentInfoActivity extends Activity implements View.OnClickListener {
	private PropertyModel mode;
	/**
	 * Months still allowed, all_month minus paid_month; a negative value hides the stepper and
	 * bottom bar.
	 */
	private int canPay;
	private Integer num;
	/**
	 * Base date as yyyy-MM-dd, taken from the current end_time or from today; dalculationDate
	 * counts months forward from it.
	 */
	private String date;
	private TextView numText;
	private TextView bottomTotlePriceText, bottomTimeText;
	/**
	 * Last total from Calculation; it stays 0.0 if the count was never changed, and it is the
	 * amount toPayment sends and charges.
	 */
	private double priceDoublic;
	protected String payid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentinfo);
		InitTopView.initTop("物业缴费", this);
		mode = (PropertyModel) getIntent().getSerializableExtra("mode");
		initViews(mode);
	}

	/**
	 * 初始化界面
	 * 
	 * @param mode
	 */
	private void initViews(PropertyModel mode) {
		TextView nickText = (TextView) findViewById(R.id.nickname);
		TextView addressText = (TextView) findViewById(R.id.address);
		nickText.setText(mode.nickname);
		addressText.setText(mode.address);
		TextView areaText = (TextView) findViewById(R.id.area);
		areaText.setText("" + mode.acreage + "㎡");

		TextView timeText = (TextView) findViewById(R.id.time);
		TextView moreText = (TextView) findViewById(R.id.more_month);
		// end_time is formatted the same way as the current time divided by 1000, that is, as
		// seconds; a "null" or empty value means there is no previous end date.
		if(!"null".equals(mode.end_time) && !"".equals(mode.end_time)){
			date = DateUtil.longToDateTime(Long.valueOf(mode.end_time),"yyyy-MM-dd");
			timeText.setText(date);
		}else{// 未缴过费，从今天起算
			date = DateUtil.longToDateTime(System.currentTimeMillis() / 1000,"yyyy-MM-dd");
		}
		int all = Integer.valueOf(mode.all_month);
		int paid = Integer.valueOf(mode.paid_month);
		canPay = all - paid;
		
		if (canPay < 0) {// 已缴月数超过服务总月数
			RelativeLayout numRela = (RelativeLayout) findViewById(R.id.num_rela);
			RelativeLayout bottomRela = (RelativeLayout) findViewById(R.id.bottom_rela);
			numRela.setVisibility(View.GONE);
			bottomRela.setVisibility(View.GONE);
			moreText.setText("物业缴费最多预缴纳"+all+"个月，您无需缴费");
		}else{
			
			// When canPay is 0 the stepper is still shown, but the add button refuses any
			// increase.
			ImageView addImg = (ImageView) findViewById(R.id.add_img);
			ImageView delImg = (ImageView) findViewById(R.id.delect_img);
			numText = (TextView) findViewById(R.id.num);
			addImg.setOnClickListener(this);
			delImg.setOnClickListener(this);
			
			moreText.setText("您最多还能再缴纳" + canPay + "个月物业费(" + mode.per_square_meterm + "元/月/㎡)");
			bottomTotlePriceText = (TextView) findViewById(R.id.bottom_total_price);
			bottomTimeText = (TextView) findViewById(R.id.bottom_time);
			bottomTimeText.setText("缴纳至: " + date);
		}
		findViewById(R.id.topayment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_img:// 增加月数
			// The count is read back from the TextView on every tap, so the displayed text is the
			// only store of the month count.
			num = Integer.valueOf(numText.getText().toString());
			// Caps the count at canPay; with canPay 2 and a displayed 2, the tap only shows a
			// toast.
			if (num >= canPay) {
				ToastUtil.mackToastSHORT("已经达到最大预缴月数", getApplicationContext());
			} else {
				num = num + 1;
				numText.setText("" + num);
				Calculation(num);// 计算总费用
				dalculationDate(num);//计算缴纳时间
			}
			break;
		case R.id.delect_img:// 减少月数
			num = Integer.valueOf(numText.getText().toString());
			// The floor is 0 months, for which Calculation gives a total of 0.
			if (num <= 0) {
				ToastUtil.mackToastSHORT("已经是最小预缴月数", getApplicationContext());
			} else {
				num = num - 1;
				numText.setText("" + num);
				Calculation(num);
				dalculationDate(num);//计算缴纳时间
			}
			break;
		case R.id.topayment:// 立即缴纳
			toGetPayId();
			break;
		}
	}
	/**
	 * 计算总共多少钱
	 * @param num 预缴纳的月份
	 */
	private void Calculation(int num) {
		// Each factor is cut to two decimals before multiplying: 2.456 per square metre becomes
		// 2.45, so 2.45 × 100.00 × 3.00 = 735.0000, shown as ￥735.0 after doubleValue.
		BigDecimal b1 = new BigDecimal(mode.per_square_meterm);
		BigDecimal b2 = new BigDecimal(mode.acreage);
		BigDecimal b5 = new BigDecimal(num);
		BigDecimal b3 = b1.setScale(2, BigDecimal.ROUND_DOWN);
		BigDecimal b4 = b2.setScale(2, BigDecimal.ROUND_DOWN);
		BigDecimal b6 = b5.setScale(2, BigDecimal.ROUND_DOWN);
		priceDoublic = b3.multiply(b4).multiply(b6).doubleValue();
		bottomTotlePriceText.setText("合计： ￥"+priceDoublic);
	}

	/**
	 * 计算缴纳到了哪天
	 * @param num 预缴纳月份
	 */
	private void dalculationDate(int num) {
		// Only the year and month of date are used; the day shown is always the last day of the
		// target month.
		String[] dates = date.split("-");
		int yy = Integer.valueOf(dates[0]);
		int mm = Integer.valueOf(dates[1]);
		int total = mm + num;
		// Example: month 11 plus 3 gives total 14, (14-1)/12 = 1 year added and 14 % 12 = 2, so
		// February; month 12 plus 0 gives total 12, no year added, and 12 % 12 = 0 is mapped back
		// to 12.
		int addyy = (total - 1) / 12;
		int newMonth = total % 12;
		int newYY = addyy + yy;
		if(newMonth ==0){
			newMonth = 12;
		}
		int dd = 31;//默认为31天
		if(newMonth==1 || newMonth==3 || newMonth==5 || newMonth==7 || newMonth==8 || newMonth==10 || newMonth==12){
			dd = 31;
		}else if(newMonth ==2){
			// Leap year if the year is divisible by 4 but not by 100, or divisible by 400.
			if((newYY%4==0 && newYY%100!=0) || (newYY%400==0)){
				dd =29;
			}else{
				dd=28;
			}
		}else{
			dd = 30;
		}
		bottomTimeText.setText("缴纳至: " + newYY+"-"+newMonth+"-"+dd);
	}
	/**
	 * 向服务端发送请求
	 * @param payid 支付方式ID
	 */
	private void toPayment(String payid) {
		if (payid == null) {
			ToastUtil.mackToastSHORT("获取支付方式发生错误", getApplicationContext());
		} else {
			HashMap<String, String> map = new HashMap<>();
			// The community id comes from the saved "curent_country" preference.
			map.put("vid", SHPUtils.getParame(getApplicationContext(), "curent_country"));// 传小区id
			map.put("oid", mode.id);// 传房子id
			map.put("payment_id", payid);// 支付方式
			// money is the double's string form, for example "735.0".
			map.put("money", priceDoublic + "");// 支付总费用
			map.put("number", numText.getText().toString() + "");// 物业缴费月数

			new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/propertyFeePayLog.html?act=confirm", this, map, new ConnectUtil.CallBack() {
				@Override
				public void onSuccessCallBack(String result) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("code") == 10000) {
							AliPayUtil aliPayUtil = new AliPayUtil(PaymentInfoActivity.this);
							// The trade number joins order_sn, shop_id, log_id and order_type with
							// the letter O; parts A, 3, 17 and 1 give "AO3O17O1".
							String outtradeno = json.getString("order_sn") + "O" + json.getInt("shop_id") + "O"
									+ json.getInt("log_id") + "O" + json.getInt("order_type"); // order_sn+“O”+shop_id+“O”+log_id+“O”+order_type
							JSONArray pay_configs = json.getJSONArray("pay_config");
							// The Alipay app check runs before any pay config is read; without the
							// app, only a toast is shown.
							if (!aliPayUtil.isAilAvilible(PaymentInfoActivity.this)) {
								Toast.makeText(PaymentInfoActivity.this, "请安装支付宝", Toast.LENGTH_SHORT).show();
							} else {
								// Every pay_config entry whose pay_code is alipay starts a payment
								// with its seller, partner and key values.
								for (int i = 0; i < pay_configs.length(); i++) {
									JSONObject pay_config = pay_configs.getJSONObject(i);
									if (pay_config.getString("pay_code").equals("alipay")) {
										aliPayUtil.setPayConfig(pay_config.getString("alipay_seller_email"),
												pay_config.getString("alipay_partner_id"),
												pay_config.getString("pcks8_private_key"));
										// Charges priceDoublic; success closes this activity,
										// failure only shows a toast, and waitSure does nothing.
										aliPayUtil.pay("订单", outtradeno, priceDoublic + "", new AliPayUtil.payCallBack() {
											@Override
											public void waitSure() {

											}
											@Override
											public void success() {
												Toast.makeText(PaymentInfoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
												finish();
											}
											@Override
											public void fali() {
												Toast.makeText(PaymentInfoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailureCallBack(HttpException e, String result) {
					// On a failed request the result text is shown as a toast.
					ToastUtil.mackToastSHORT(result, getApplicationContext());
				}
			}, 0, null);
		}

	}
	/**
	 * 向服务端获取一个支付方式ID
	 */
	private void toGetPayId() {
		// Posts with no parameters; each payment entry whose pay_code is alipay stores its id and
		// calls toPayment, so the order request is sent once for each such entry.
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/paymentsList.html", this, null, new ConnectUtil.CallBack() {
			@Override
			public void onSuccessCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 10000) {
						JSONArray jsonarr = json.getJSONArray("payments");
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonobj = jsonarr.getJSONObject(i);
							if ("alipay".equals(jsonobj.getString("pay_code"))) {
								payid = jsonobj.getString("id");
								toPayment(payid);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailureCallBack(HttpException e, String result) {
				ToastUtil.mackToastSHORT(result, getApplicationContext());
			}
		}, 0,null);
	}

}
