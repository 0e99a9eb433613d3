// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which no registry here
// serves: the settings LocationClient honours. addrType "all" asks for the city; a scan span of 1000 ms
// or more repeats the fix at that interval until the client stops. GPS, coordinate type and mode are
// kept but change nothing: the client uses every enabled provider and passes coordinates on unshifted.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	String coorType;
	LocationMode locationMode;
	String addrType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
