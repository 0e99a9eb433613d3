/*
 * Plain holder for one product line of an order. Number and price are kept as strings, so any
 * arithmetic needs parsing by the caller.
 */
package com.dralezo.qinlaile.activity.bean;

/**
 * A product line of a shop order.
 */
public class Product {

	private String productImg;
	private String productName;
	private String productNum;
	private String productPrice;
	/**
	 * orderId and productId are write-only here: they have setters but no getters.
	 */
	private String orderId;
	private String productId;

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductNum() {
		return productNum;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
