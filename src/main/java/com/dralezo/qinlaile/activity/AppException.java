package com.dralezo.qinlaile.activity;

import android.util.Log;

/**
 * Handler of uncaught exceptions: logs the error, then hands it to the handler that was there
 * before.
 */
public class AppException implements Thread.UncaughtExceptionHandler {

	private static AppException instance;

	private final Thread.UncaughtExceptionHandler defaultHandler;

	private AppException() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized AppException getInstance() {
		if (instance == null) {
			instance = new AppException();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("AppException", "uncaught exception in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
