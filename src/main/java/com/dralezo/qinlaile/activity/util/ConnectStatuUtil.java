package com.dralezo.qinlaile.activity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralezo.qinlaile.activity.MyApplication;

public class ConnectStatuUtil {

	/** Returns true when there is NO network connection. */
	public static boolean toJudgeConntion() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return true;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info == null || !info.isConnected();
	}
}
