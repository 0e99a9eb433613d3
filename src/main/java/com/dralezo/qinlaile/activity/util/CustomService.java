package com.dralezo.qinlaile.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Customer service by QQ.
 */
public class CustomService {

	/** Opens a QQ chat with the number when QQ is installed. */
	public static void checkqq(Activity activity, String qq) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		} else {
			ToastUtil.mackToastSHORT("未安装QQ", activity);
		}
	}
}
