/*
 * Holds a shop id and a goods list flattened into one String, and declares serialVersionUID 1L.
 */
package com.dralezo.qinlaile.activity.bean;

public class MyWantBuyGoodsModel  extends BaseEntity{


	private static final long serialVersionUID = 1L;
	public String shopid;
	public String goodsListStr;
}
