// Stand-in for the Umeng social SDK's UMShareAPI (com.umeng.socialize), which no registry here serves:
// a sign-in service on the device itself. Each platform gets an openid that stays the same on this
// device (a random id kept in SharedPreferences on first use); doOauthVerify reports it and
// getPlatformInfo reports it with a screen name and an empty picture address, both to the listener on
// the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private UMShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new UMShareAPI(context);
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<String, String>();
		data.put("uid", openid(platform));
		data.put("openid", openid(platform));
		report(platform, ACTION_AUTHORIZE, data, listener);
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		String openid = openid(platform);
		final Map<String, String> data = new HashMap<String, String>();
		data.put("uid", openid);
		data.put("openid", openid);
		data.put("screen_name", (platform == SHARE_MEDIA.QQ ? "QQ用户" : "微信用户") + openid.substring(openid.length() - 4));
		data.put("profile_image_url", "");
		report(platform, ACTION_GET_PROFILE, data, listener);
	}

	/** Nothing to collect: no sign-in screen of another app is opened. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void report(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
			final UMAuthListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, action, data);
			}
		});
	}

	private String openid(SHARE_MEDIA platform) {
		SharedPreferences shp = context.getSharedPreferences("signin_standin", Context.MODE_PRIVATE);
		String key = "openid_" + platform.name();
		String openid = shp.getString(key, null);
		if (openid == null) {
			openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			shp.edit().putString(key, openid).commit();
		}
		return openid;
	}
}
