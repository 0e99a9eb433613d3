package com.dralezo.qinlaile.activity.bean;

/**
 * A city of a province: id and name, as listed by the server.
 */
public class CityModel extends BaseEntity {

	public String cityId;
	public String name;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
