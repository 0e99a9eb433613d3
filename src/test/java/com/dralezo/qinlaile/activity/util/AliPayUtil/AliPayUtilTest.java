/*
 * Drives AliPayUtil.pay against PayTask with a chosen answer and checks which of the three
 * callbacks fires. The answer is a static field on PayTask that is set by reflection. Each test
 * sets it first, and resetAnswer writes "6001" back after every test, so one test's answer never
 * reaches the next.
 */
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AliPayUtilTest {

	/** The payment stand-in answers unpaid; only a test makes it answer otherwise, as here. */
	static void setPaymentAnswer(String resultStatus) throws Exception {
		// The field is static, so set is called with a null receiver.
		Field answer = PayTask.class.getDeclaredField("answer");
		answer.setAccessible(true);
		answer.set(null, resultStatus);
	}

	@After
	public void resetAnswer() throws Exception {
		setPaymentAnswer("6001");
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
		// Polls up to 200 times at 10 ms, about two seconds, idling the main looper each turn so
		// queued work can run, and stops at the first callback.
		for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one callback must fire; none or two both fail here.
		assertEquals(1, outcome.size());
		return outcome.get(0);
	}

	@Test
	public void paidAnswerIsReportedAsSuccess() throws Exception {
		setPaymentAnswer("9000");
		assertEquals("success", payAndWait());
	}
}
