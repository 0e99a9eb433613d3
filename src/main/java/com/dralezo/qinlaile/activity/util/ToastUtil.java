/*
 * Short and long toasts; a null text shows as an empty toast instead of failing.
 */
package com.dralezo.qinlaile.activity.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void mackToastSHORT(String text, Context context) {
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}

	public static void mackToastLONG(String text, Context context) {
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_LONG).show();
	}
}
