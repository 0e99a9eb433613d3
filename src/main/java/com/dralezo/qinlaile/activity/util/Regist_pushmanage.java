package com.dralezo.qinlaile.activity.util;

import android.content.Context;
import android.content.Intent;

import com.example.push.PushManager;

/**
 * Registers with the push service: keeps the client id under "clientid" and turns each message into
 * the "push_message" broadcast (extra "message") MainActivity handles.
 */
public class Regist_pushmanage {

	public static void initPushmanager(Context context) {
		final Context appContext = context.getApplicationContext();
		String clientid = PushManager.initialize(appContext, new PushManager.MessageListener() {
			@Override
			public void onMessage(String message) {
				Intent intent = new Intent("push_message");
				intent.setPackage(appContext.getPackageName());
				intent.putExtra("message", message);
				appContext.sendBroadcast(intent);
			}
		});
		SHPUtils.saveParame(appContext, "clientid", clientid);
	}
}
