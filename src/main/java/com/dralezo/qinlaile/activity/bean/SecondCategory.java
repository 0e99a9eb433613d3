/*
 * Public-field holder of id, name and secondName Strings, extending BaseEntity.
 */
package com.dralezo.qinlaile.activity.bean;

public class SecondCategory extends BaseEntity {

	public String id;
	public String name;	 
	public String secondName;
}
