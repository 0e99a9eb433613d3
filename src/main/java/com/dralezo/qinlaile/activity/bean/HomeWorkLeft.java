package com.dralezo.qinlaile.activity.bean;

import org.json.JSONArray;

/**
 * A service category of the home-service list; json holds its child services as sent by the
 * server.
 */
public class HomeWorkLeft {

	public boolean isChecked;
	public String name;
	private String id;
	private JSONArray json;

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONArray getJson() {
		return json;
	}

	public void setJson(JSONArray json) {
		this.json = json;
	}
}
