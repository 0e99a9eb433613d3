package com.dralezo.qinlaile.activity.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide values shared between screens.
 */
public class CommonConfig {

	/** Screens to close together once registration or an order is done. */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/** Screen size in pixels, set when the app starts. */
	public static int screenW;
	public static int screenH;

	/** Set after an order was submitted; the shop's cart is then cleared. */
	public static boolean isOrderSubmit = false;

	/** The list adapters skip their pictures while it is set; nothing in the app sets it. */
	public static boolean IS_DOWN_REFRESH = false;

	/** Position used when the location fix reads "0.0". */
	public static String lat = "22.5333";
	public static String lon = "113.9305";
}
