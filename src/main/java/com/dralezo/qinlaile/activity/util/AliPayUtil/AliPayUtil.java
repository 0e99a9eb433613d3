package com.dralezo.qinlaile.activity.util.AliPayUtil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays an order through the Alipay SDK and reports the outcome on the main thread.
 */
public class AliPayUtil {

	private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

	private Activity activity;
	private String seller;
	private String partner;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface payCallBack {
		/** 支付结果确认中 */
		void waitSure();

		void success();

		void fali();
	}

	public AliPayUtil(Activity activity) {
		this.activity = activity;
	}

	/** Whether the Alipay app is installed. */
	public boolean isAilAvilible(Context context) {
		try {
			context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The private key is not used: the order is sent unsigned. */
	public void setPayConfig(String seller, String partner, String privateKey) {
		this.seller = seller;
		this.partner = partner;
	}

	public void pay(String subject, String outTradeNo, String price, final payCallBack callBack) {
		final String orderInfo = "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\""
				+ outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + price
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				final String status = result.get("resultStatus");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(status)) {
							callBack.success();
						} else if ("8000".equals(status)) {
							callBack.waitSure();
						} else {
							callBack.fali();
						}
					}
				});
			}
		}).start();
	}
}
