package com.dralezo.qinlaile.activity.bean;

/**
 * A goods line of a shop's shopping cart, kept with DbUtils (id is its key) and handed to the
 * order screen in an Intent. isFrist marks the first goods of a category.
 */
public class GoodsModel extends BaseEntity {

	public int id;
	public String shopId;
	public String goodsId;
	public int num;
	public float price;
	public String product_name;
	public String pic;
	public String unit;
	public String titleName;
	public boolean isFrist;
}
