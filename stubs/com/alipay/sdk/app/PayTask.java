// Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app), which no registry here serves: a
// billing stand-in that takes no money. payV2 answers resultStatus "6001" (cancelled, nothing paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static volatile String answer = "6001";

	public PayTask(Activity activity) {
	}

	/** Blocks like the real SDK, so it is called off the main thread. */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", answer);
		result.put("result", "9000".equals(answer) ? orderInfo : "");
		result.put("memo", "");
		return result;
	}
}
