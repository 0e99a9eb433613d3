// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry here
// serves. It reports the device's newest last known position from Android's LocationManager (a run can
// set it, e.g. with Robolectric's ShadowLocationManager), with the city from Geocoder when the option's
// addrType is "all" and a Geocoder is present (else null). Listeners get each fix on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		locate();
	}

	public void stop() {
		started = false;
	}

	/** Asks for a fix now; does nothing before start(). */
	public void requestLocation() {
		if (started) {
			locate();
		}
	}

	private void locate() {
		final Location fix = lastKnownLocation();
		if (fix == null || !"all".equals(option.addrType)) {
			deliver(new BDLocation(fix, null));
			return;
		}
		// Geocoder may block on the network, so the city is looked up off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				deliver(new BDLocation(fix, cityOf(fix)));
			}
		}).start();
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no location permission: this provider gives nothing
			}
		}
		return newest;
	}

	private String cityOf(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getLocality();
			}
		} catch (IOException e) {
			// no geocoding service reachable: the city stays unknown
		} catch (IllegalArgumentException e) {
			// coordinates out of range
		}
		return null;
	}

	private void deliver(final BDLocation location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
