/*
 * Public-field holder of an id and a name with a SecondCategory list that is null until set.
 */
package com.dralezo.qinlaile.activity.bean;

import java.util.List;

public class FrishCategory extends BaseEntity {

	public String id;
	public String name;
	public List<SecondCategory> second; 
}
