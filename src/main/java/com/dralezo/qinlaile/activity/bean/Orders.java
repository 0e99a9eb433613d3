/*
 * Plain holder for one shop order: id, status code and its display name, order number, product
 * lines and shipping id. It has no logic beyond get and set.
 */
package com.dralezo.qinlaile.activity.bean;

import java.util.List;

/**
 * A shop order with its product lines.
 */
public class Orders {

	private String orderId;
	private String orderStatu;
	private String orderStatuName;
	private String order_sn_id;
	/**
	 * The getter and setter pass the same list object, so changes made through the getter reach
	 * the order.
	 */
	private List<Product> productList;
	/**
	 * Has a setter only; nothing here reads it back.
	 */
	private String shipId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderStatu() {
		return orderStatu;
	}

	public void setOrderStatu(String orderStatu) {
		this.orderStatu = orderStatu;
	}

	public String getOrderStatuName() {
		return orderStatuName;
	}

	public void setOrderStatuName(String orderStatuName) {
		this.orderStatuName = orderStatuName;
	}

	public String getOrder_sn_id() {
		return order_sn_id;
	}

	public void setOrder_sn_id(String order_sn_id) {
		this.order_sn_id = order_sn_id;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	public void setShipId(String shipId) {
		this.shipId = shipId;
	}
}
