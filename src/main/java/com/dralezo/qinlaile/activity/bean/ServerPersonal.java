/*
 * Bean of private Strings behind getter and setter pairs, all null until set. Each setter stores
 * its value as given, and each getter returns what its setter last stored.
 */
package com.dralezo.qinlaile.activity.bean;

public class ServerPersonal  extends BaseEntity{

	private String serverPersonalId;
	private String houserId;
	private String serverPersonalName;
	private String serverPersonalHeadpath;
	/**
	 * The score is a String, stored unparsed.
	 */
	private String serverPersonalScore;
	/**
	 * Coordinates are Strings, so any distance math needs parsing first.
	 */
	private String serverPersonalLon;
	private String serverPersonalLat;
	/**
	 * houserLon and houserLat form a second coordinate pair, separate from the serverPersonal
	 * pair.
	 */
	private String houserLon;
	private String houserLat;
	/**
	 * Set only through setDistance; nothing here derives it from the two coordinate pairs, so it
	 * can disagree with them.
	 */
	private String distance;
	
	
	public String getServerPersonalId() {
		return serverPersonalId;
	}
	public void setServerPersonalId(String serverPersonalId) {
		this.serverPersonalId = serverPersonalId;
	}
	public String getHouserId() {
		return houserId;
	}
	public void setHouserId(String houserId) {
		this.houserId = houserId;
	}
	public String getServerPersonalName() {
		return serverPersonalName;
	}
	public void setServerPersonalName(String serverPersonalName) {
		this.serverPersonalName = serverPersonalName;
	}
	public String getServerPersonalHeadpath() {
		return serverPersonalHeadpath;
	}
	public void setServerPersonalHeadpath(String serverPersonalHeadpath) {
		this.serverPersonalHeadpath = serverPersonalHeadpath;
	}
	public String getServerPersonalScore() {
		return serverPersonalScore;
	}
	public void setServerPersonalScore(String serverPersonalScore) {
		this.serverPersonalScore = serverPersonalScore;
	}
	public String getServerPersonalLon() {
		return serverPersonalLon;
	}
	public void setServerPersonalLon(String serverPersonalLon) {
		this.serverPersonalLon = serverPersonalLon;
	}
	public String getServerPersonalLat() {
		return serverPersonalLat;
	}
	public void setServerPersonalLat(String serverPersonalLat) {
		this.serverPersonalLat = serverPersonalLat;
	}
	public String getHouserLon() {
		return houserLon;
	}
	public void setHouserLon(String houserLon) {
		this.houserLon = houserLon;
	}
	public String getHouserLat() {
		return houserLat;
	}
	public void setHouserLat(String houserLat) {
		this.houserLat = houserLat;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}

	
}
