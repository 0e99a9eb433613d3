package com.dralezo.qinlaile.activity.bean;

/**
 * An id/name item of an area list: district, community, city or province.
 */
public class Country extends BaseEntity {

	public String countryId;
	public String countryName;

	public String getCountryId() {
		return countryId;
	}

	public String getCountryName() {
		return countryName;
	}
}
