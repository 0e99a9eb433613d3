package com.dralezo.qinlaile.activity.util;

import android.app.Activity;
import android.content.Intent;

import com.dralezo.qinlaile.activity.LoginActivity;

public class IsLoginUtil {

	/** Returns true when a user is logged in; otherwise opens the login screen and returns false. */
	public static boolean judeLogin(Activity activity) {
		if (SHPUtils.getParame(activity, "mid") != null) {
			return true;
		}
		activity.startActivity(new Intent(activity, LoginActivity.class));
		return false;
	}
}
