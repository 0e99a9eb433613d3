/*
 * Plain holder for one community bulletin with id, title, HTML content and time. It does not
 * extend BaseEntity and is not Serializable, so it cannot be put into an Intent as a Serializable
 * extra.
 */
package com.dralezo.qinlaile.activity.bean;

/**
 * A community bulletin; time holds epoch seconds as text, content is HTML.
 */
public class Residential_bulletin {

	private String bulletinId;
	private String title;
	private String content;
	private String time;

	public String getBulletinId() {
		return bulletinId;
	}

	public void setBulletinId(String bulletinId) {
		this.bulletinId = bulletinId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
