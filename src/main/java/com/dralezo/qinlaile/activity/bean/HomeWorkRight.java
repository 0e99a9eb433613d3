package com.dralezo.qinlaile.activity.bean;

/**
 * A service of the home-service list: id, name and picture path.
 */
public class HomeWorkRight {

	public String img;
	public String name;
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setName(String name) {
		this.name = name;
	}
}
