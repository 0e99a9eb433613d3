/*
 * Public-field holder of a name with province and city ids, outside BaseEntity.
 */
package com.dralezo.qinlaile.activity.bean;

public class ManualLocationModel {

	public String name;
	public String province_id;
	public String city_id;
}
