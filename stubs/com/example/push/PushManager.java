// Stand-in for the push SDK behind util.Regist_pushmanage, which no registry here serves: it gives this
// install a client id (a random id kept in SharedPreferences on first use) and hands each message to the
// listener the app registered, on the main thread. A run or a test sends a message with deliver.
package com.example.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

	public interface MessageListener {
		void onMessage(String message);
	}

	private static MessageListener listener;

	/** Registers the app's listener and returns this install's client id. */
	public static synchronized String initialize(Context context, MessageListener messageListener) {
		listener = messageListener;
		SharedPreferences shp = context.getApplicationContext().getSharedPreferences("push_standin",
				Context.MODE_PRIVATE);
		String clientid = shp.getString("clientid", null);
		if (clientid == null) {
			clientid = UUID.randomUUID().toString().replace("-", "");
			shp.edit().putString("clientid", clientid).commit();
		}
		return clientid;
	}

	/** Delivers a message to the registered app on the main thread; returns false when none is registered. */
	public static synchronized boolean deliver(final String message) {
		final MessageListener target = listener;
		if (target == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onMessage(message);
			}
		});
		return true;
	}
}
