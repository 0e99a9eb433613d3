// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which no registry here
// serves: the settings LocationClient honours. addrType "all" asks for the city. GPS, coordinate type,
// mode and scan span are kept but change nothing: the client uses every enabled provider, passes
// coordinates on unshifted, and gives one fix a start (every caller stops at its first fix).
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
