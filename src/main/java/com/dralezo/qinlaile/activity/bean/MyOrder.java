/*
 * Order bean of private Strings behind plain getters and setters that store values unchecked.
 * MyOrderTwoFragment fills it from each JSON row and passes it to OrderDetailActivity as the
 * "bean" Intent extra.
 */
package com.dralezo.qinlaile.activity.bean;

public class MyOrder  extends BaseEntity{
 
	private String orderId;
	/**
	 * Set from "t_id", while orderTypeName comes from "t_name".
	 */
	private String orderTypeId;
	private String orderTypeName;
	/**
	 * Set from the "status" key; orderStatusName takes the "statusTxt" key instead.
	 */
	private String orderStatus;
	private String orderStatusName;
	/**
	 * Set from "worker_name".
	 */
	private String worker_Name;
	/**
	 * MyOrderTwoFragment never sets orderTel, ordervaluate or orderScore, so they stay null in the
	 * beans it builds.
	 */
	private String orderTel;
	private String orderAdress;
	private String orderDes;
	/**
	 * Comes from "booking_time" and is kept as text with no date parsing.
	 */
	private String orderBookimgtime;
	private String ordervaluate;
	private String orderScore;
	private String payTime;
	/**
	 * Set from the "complete_time" key.
	 */
	private String complateTime;
	/**
	 * Set from "money" and kept as a String, so any arithmetic needs parsing first.
	 */
	private String payPrice;
	/**
	 * Set from "order_sn", separate from orderId, which comes from "id".
	 */
	private String order_sn_Id;
	/**
	 * userName and userPhone come from "realname" and "tel", and pay_way from "pay_name".
	 */
	private String userName;
	private String userPhone;
	private String pay_way;
	
	
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getPay_way() {
		return pay_way;
	}
	public void setPay_way(String pay_way) {
		this.pay_way = pay_way;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderTypeId() {
		return orderTypeId;
	}
	public void setOrderTypeId(String orderTypeId) {
		this.orderTypeId = orderTypeId;
	}
	public String getOrderTypeName() {
		return orderTypeName;
	}
	public void setOrderTypeName(String orderTypeName) {
		this.orderTypeName = orderTypeName;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getOrderStatusName() {
		return orderStatusName;
	}
	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}
	public String getWorker_Name() {
		return worker_Name;
	}
	public void setWorker_Name(String worker_Name) {
		this.worker_Name = worker_Name;
	}
	public String getOrderTel() {
		return orderTel;
	}
	public void setOrderTel(String orderTel) {
		this.orderTel = orderTel;
	}
	public String getOrderAdress() {
		return orderAdress;
	}
	public void setOrderAdress(String orderAdress) {
		this.orderAdress = orderAdress;
	}
	public String getOrderDes() {
		return orderDes;
	}
	public void setOrderDes(String orderDes) {
		this.orderDes = orderDes;
	}
	public String getOrderBookimgtime() {
		return orderBookimgtime;
	}
	public void setOrderBookimgtime(String orderBookimgtime) {
		this.orderBookimgtime = orderBookimgtime;
	}
	public String getOrdervaluate() {
		return ordervaluate;
	}
	public void setOrdervaluate(String ordervaluate) {
		this.ordervaluate = ordervaluate;
	}
	public String getOrderScore() {
		return orderScore;
	}
	public void setOrderScore(String orderScore) {
		this.orderScore = orderScore;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public String getComplateTime() {
		return complateTime;
	}
	public void setComplateTime(String complateTime) {
		this.complateTime = complateTime;
	}
	public String getPayPrice() {
		return payPrice;
	}
	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}
	public String getOrder_sn_Id() {
		return order_sn_Id;
	}
	public void setOrder_sn_Id(String order_sn_Id) {
		this.order_sn_Id = order_sn_Id;
	}

	
}
