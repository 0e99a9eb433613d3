/*
 * Holder for one shop search hit: company name, logo path, distance, sales, score, delivery fee,
 * free-shipping threshold and flag, and lowest price. Every field is a string with a plain getter
 * and setter, so any field used as a number must be parsed by the caller. Unlike the BaseEntity
 * beans, it is not Serializable.
 */
package com.dralezo.qinlaile.activity.bean;

/**
 * A shop found by the shop search.
 */
public class SearchShopModel {

	private String company_name;
	private String delivery_fee;
	/**
	 * Text as received; this class fixes no unit.
	 */
	private String distance;
	private String free_shipping_money;
	private String is_set_free_shipping;
	private String logo;
	private String lowest_price;
	private String sales;
	private String score;
	/**
	 * Kept as text, like the id fields of the other search bean.
	 */
	private String shop_id;

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getDelivery_fee() {
		return delivery_fee;
	}

	public void setDelivery_fee(String delivery_fee) {
		this.delivery_fee = delivery_fee;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLowest_price() {
		return lowest_price;
	}

	public void setLowest_price(String lowest_price) {
		this.lowest_price = lowest_price;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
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
}
