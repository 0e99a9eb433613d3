/*
 * Public-field holder that implements Serializable directly with a fixed serialVersionUID. Every
 * field is a String, including price, acreage and month counts, so callers must parse them before
 * any arithmetic.
 */
package com.dralezo.qinlaile.activity.bean;

import java.io.Serializable;

public class PropertyModel implements Serializable{

	private static final long serialVersionUID = 1L;
	public String id;
	public String propertyId;
	public String name;
	public String acreage;
	public String homeName;
	public String price;
	public String phoneNum;
	public String time;
	public String create_time;
	public String all_month;
	public String paid_month;
	public String pay_time;
	public String pay_status;
	public String address;
	public String per_square_meterm;
	public String vid;
	public String nickname;
	public String end_time;
	
}
