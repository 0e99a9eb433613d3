/*
 * Public-field holder of a name, two counts and a checked flag, with no validation.
 */
package com.dralezo.qinlaile.activity.bean;

public class GoodTypeModel {

	public String name;
	
	public int goodsNum;
	/**
	 *  中间变量
	 */
	public int checkNum;
	
	public boolean isChecked;
	
}
