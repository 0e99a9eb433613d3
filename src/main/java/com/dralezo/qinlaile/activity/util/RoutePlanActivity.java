/*
 * Opens the map app with a geo query for the address, then closes itself whether or not a map app
 * was found.
 */
package com.dralezo.qinlaile.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands the "endlocation" address to the device's map app, which plans the route.
 */
public class RoutePlanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String address = getIntent().getStringExtra("endlocation");
		// Uri.encode keeps spaces and symbols in the address from breaking the query.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
		if (address != null && intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			ToastUtil.mackToastSHORT("未找到地图应用", this);
		}
		finish();
	}
}
