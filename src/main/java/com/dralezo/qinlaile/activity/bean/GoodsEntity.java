/*
 * Public-field holder not extending BaseEntity; price is a float, so decimal prices are stored
 * approximately.
 */
package com.dralezo.qinlaile.activity.bean;

public class GoodsEntity {

	public int id;
	public String product_name;
	public float price;
	public String unit;
	public String pic;
	public boolean isChecked;
	public String titleName;
	public int num;
	public boolean isFrist;
	public int type;
	
	
}
