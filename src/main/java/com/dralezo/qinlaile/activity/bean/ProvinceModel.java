package com.dralezo.qinlaile.activity.bean;

/**
 * A province (also used for other id/name lists): id and name.
 */
public class ProvinceModel extends BaseEntity {

	public String provinceId;
	public String name;

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
