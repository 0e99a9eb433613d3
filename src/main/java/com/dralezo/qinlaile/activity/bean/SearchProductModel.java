/*
 * Holder for one product search hit joined with its shop's delivery data: fee, free-shipping
 * threshold and flag, lowest price and score. OnlineStoreProductSearchAdapter reads the name, shop
 * name, picture path, price and sales from it. All values are strings, so numbers arrive unparsed.
 * Unlike the BaseEntity beans, it is not Serializable.
 */
package com.dralezo.qinlaile.activity.bean;

/**
 * A product found by the shop search, with the data of its shop.
 */
public class SearchProductModel {

	private String delivery_fee;
	private String free_shipping_money;
	private String is_set_free_shipping;
	private String lowest_price;
	private String score;
	private String shop_id;
	private String shop_name;
	/**
	 * Write-only here: it is set but never read by a getter.
	 */
	private String id;
	/**
	 * A relative path that the adapter appends to its host prefix.
	 */
	private String images;
	private String price;
	private String product_name;
	/**
	 * Shown as it is inside the monthly-sales text, so it needs no numeric form.
	 */
	private String sales;

	public String getDelivery_fee() {
		return delivery_fee;
	}

	public void setDelivery_fee(String delivery_fee) {
		this.delivery_fee = delivery_fee;
	}

	public String getFree_shipping_money() {
		return free_shipping_money;
	}

	public void setFree_shipping_money(String free_shipping_money) {
		this.free_shipping_money = free_shipping_money;
	}

	public String getIs_set_free_shipping() {
		return is_set_free_shipping;
	}

	public void setIs_set_free_shipping(String is_set_free_shipping) {
		this.is_set_free_shipping = is_set_free_shipping;
	}

	public String getLowest_price() {
		return lowest_price;
	}

	public void setLowest_price(String lowest_price) {
		this.lowest_price = lowest_price;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}
}
