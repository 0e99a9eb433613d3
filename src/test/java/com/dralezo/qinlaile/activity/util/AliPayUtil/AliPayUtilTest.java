package com.dralezo.qinlaile.activity.util.AliPayUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AliPayUtilTest {

	@After
	public void resetAnswer() {
		PayTask.setAnswerForTest("6001");
	}

	private String payAndWait() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> outcome = new ArrayList<String>();
		AliPayUtil util = new AliPayUtil(activity);
		util.setPayConfig("seller@example.com", "2088", "");
		util.pay("订单", "SN1O1O2O3", "9.90", new AliPayUtil.payCallBack() {
			public void waitSure() { outcome.add("waitSure"); }
			public void success() { outcome.add("success"); }
			public void fali() { outcome.add("fali"); }
		});
		for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, outcome.size());
		return outcome.get(0);
	}

	@Test
	public void unpaidAnswerIsReportedAsFailure() throws Exception {
		assertEquals("fali", payAndWait());
	}

	@Test
	public void paidAnswerIsReportedAsSuccess() throws Exception {
		PayTask.setAnswerForTest("9000");
		assertEquals("success", payAndWait());
	}
}
