// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry here serves:
// one fix as LocationClient read it from Android's LocationManager. Without a known position both
// coordinates are 0.0, which the callers read as "no fix"; the city is null when it is not known.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(Location fix, String city) {
		this.latitude = fix == null ? 0.0 : fix.getLatitude();
		this.longitude = fix == null ? 0.0 : fix.getLongitude();
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
