/*
 * Prepares process-wide state when the app starts and can shut the process down. onCreate builds
 * the image loader and publishes itself through the static instance that getInstance returns. It
 * also initializes AppException and the push manager, stores the screen size in CommonConfig and
 * the version name and code in preferences. It then starts a Baidu LocationClient that records one
 * non-zero fix as "lat" and "lon". exit finishes every activity added through addActivity, then
 * calls System.exit.
 */
package com.dralezo.qinlaile.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.Regist_pushmanage;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Filled by addActivity; exit finishes the entries in insertion order. Nothing here removes
	 * entries.
	 */
	public List<Activity> activityList = new LinkedList<Activity>();


	public XUtilsImageLoader mImageLoader;
	

	
	
	public static MyApplication instance = null;
	public String tag = "App";

	/**
	 * Returns null until onCreate has assigned instance.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mImageLoader = new XUtilsImageLoader(this);
		instance = this;
		AppException.getInstance();
		Context mContext =getApplicationContext();
		WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		CommonConfig.screenW = wm.getDefaultDisplay().getWidth();
		CommonConfig.screenH = wm.getDefaultDisplay().getHeight();
		Regist_pushmanage.initPushmanager(mContext);
		// lon/lat: CommonConfig's position until the first fix replaces it
		if (SHPUtils.getParame(mContext, "lat") == null) {
			SHPUtils.saveParame(mContext, "lat", CommonConfig.lat);
			SHPUtils.saveParame(mContext, "lon", CommonConfig.lon);
		}
		final LocationClient locClient = new LocationClient(mContext);
		locClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping on the first callback limits the client to a single fix per process
				// start.
				locClient.stop();
				// A latitude or longitude of exactly 0.0 counts as no fix and keeps the saved
				// values. Real coordinates are stored as decimal strings.
				if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
					SHPUtils.saveParame(getApplicationContext(), "lat", location.getLatitude() + "");
					SHPUtils.saveParame(getApplicationContext(), "lon", location.getLongitude() + "");
				}
			}
		});
		locClient.start();
		getLocalVersion();
	}
	/**
	 * Saves the package's versionName and versionCode as strings, e.g. version code 12 is stored
	 * as "12".
	 */
	private void getLocalVersion(){
		PackageManager packageamanager = this.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageamanager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 SHPUtils.saveParame(getApplicationContext(), "version_name", packInfo.versionName);
		 SHPUtils.saveParame(getApplicationContext(), "version_code", packInfo.versionCode+"");
 
	}

	/** 退出程序 */
	public void exit() {
		try {
			// Finishes each listed activity in turn; the finally block runs System.exit(0) even if
			// a finish call throws.
			for (Activity activity : activityList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	/** 添加Activity */
	public void addActivity(Activity activity) {
		activityList.add(activity);

	}

	public static Typeface HWXH = null;


	public static final String DBNAME = "MENGYUEDB";
	public static final int DB_VERSION = 5;
}
