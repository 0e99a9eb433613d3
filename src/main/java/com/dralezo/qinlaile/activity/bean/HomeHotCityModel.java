/*
 * Public-field holder of a name and province, city and area ids, all Strings.
 */
package com.dralezo.qinlaile.activity.bean;

public class HomeHotCityModel extends BaseEntity{
	public String name;
	public String province_id;
	public String city_id;
	public String area_id;
}
