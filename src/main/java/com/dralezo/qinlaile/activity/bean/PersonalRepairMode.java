/*
 * Public-field holder; img is a list of Strings, null until set, and add_time stays text.
 */
package com.dralezo.qinlaile.activity.bean;

import java.util.List;

public class PersonalRepairMode extends BaseEntity{

	public String name;
	public String id;
	public String desc;
	public String add_time;
	public String headimg;
	public List<String> img;
	public String status;
	public String mid;
}
