package com.dralezo.qinlaile.activity.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values kept in one app-wide SharedPreferences file.
 */
public class SHPUtils {

	private static final String FILE_NAME = "qinlaile_config";

	private static SharedPreferences getShp(Context context) {
		return context.getApplicationContext().getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/** Saves value under key; a null value removes the key. */
	public static void saveParame(Context context, String key, String value) {
		SharedPreferences.Editor editor = getShp(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	/** Returns the value saved under key, or null when there is none. */
	public static String getParame(Context context, String key) {
		return getShp(context).getString(key, null);
	}
}
