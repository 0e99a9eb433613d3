package com.dralezo.qinlaile.activity.bean;

/**
 * A service type: picture and name.
 */
public class ServerType {

	private String serverImg;
	private String serverName;

	public String getServerImg() {
		return serverImg;
	}

	public String getServerName() {
		return serverName;
	}
}
