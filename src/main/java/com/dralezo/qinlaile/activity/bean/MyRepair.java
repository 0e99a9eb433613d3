/*
 * Repair bean of private Strings with getter and setter pairs. Each setter stores its argument as
 * is, with no checks, and each getter returns what was last stored, or null before its setter
 * runs.
 */
package com.dralezo.qinlaile.activity.bean;

public class MyRepair  extends BaseEntity{
 
	private String repairId;
	private String repairtype;
	private String repairTel;
	private String repairAdress;
	/**
	 * A single String; nothing here splits or checks it.
	 */
	private String repairImg;
	private String repairDes;
	private String repairReply;
	/**
	 * repairStatus and repairStatusName are kept apart, so setting one never changes the other;
	 * the same holds for repairtype and repairTypeName.
	 */
	private String repairStatus;
	/**
	 * Times are Strings, stored exactly as given with no date parsing.
	 */
	private String repairAddtime;
	private String repairReplytime;
	private String repairTypeName;
	private String repairStatusName;
	private String payTime;
	/**
	 * A String, so any sum or comparison needs parsing by the caller.
	 */
	private String payPrice;
	/**
	 * Separate from repairId; neither setter touches the other.
	 */
	private String sn_orderId;
	private String propertyTel;
	/**
	 * Unlike the other fields, it has package access, so classes in this package can read or write
	 * it directly as well as through the accessor pair.
	 */
	String is_comment;
	public String getIs_comment() {
		return is_comment;
	}
	public void setIs_comment(String is_comment) {
		this.is_comment = is_comment;
	}
	public String getPropertyTel() {
		return propertyTel;
	}
	public void setPropertyTel(String propertyTel) {
		this.propertyTel = propertyTel;
	}
	public String getSn_orderId() {
		return sn_orderId;
	}
	public void setSn_orderId(String sn_orderId) {
		this.sn_orderId = sn_orderId;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public String getPayPrice() {
		return payPrice;
	}
	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}
	public String getRepairId() {
		return repairId;
	}
	public void setRepairId(String repairId) {
		this.repairId = repairId;
	}
	public String getRepairtype() {
		return repairtype;
	}
	public void setRepairtype(String repairtype) {
		this.repairtype = repairtype;
	}
	public String getRepairTel() {
		return repairTel;
	}
	public void setRepairTel(String repairTel) {
		this.repairTel = repairTel;
	}
	public String getRepairAdress() {
		return repairAdress;
	}
	public void setRepairAdress(String repairAdress) {
		this.repairAdress = repairAdress;
	}
	public String getRepairImg() {
		return repairImg;
	}
	public void setRepairImg(String repairImg) {
		this.repairImg = repairImg;
	}
	public String getRepairDes() {
		return repairDes;
	}
	public void setRepairDes(String repairDes) {
		this.repairDes = repairDes;
	}
	public String getRepairReply() {
		return repairReply;
	}
	public void setRepairReply(String repairReply) {
		this.repairReply = repairReply;
	}
	public String getRepairStatus() {
		return repairStatus;
	}
	public void setRepairStatus(String repairStatus) {
		this.repairStatus = repairStatus;
	}
	public String getRepairAddtime() {
		return repairAddtime;
	}
	public void setRepairAddtime(String repairAddtime) {
		this.repairAddtime = repairAddtime;
	}
	public String getRepairReplytime() {
		return repairReplytime;
	}
	public void setRepairReplytime(String repairReplytime) {
		this.repairReplytime = repairReplytime;
	}
	public String getRepairTypeName() {
		return repairTypeName;
	}
	public void setRepairTypeName(String repairTypeName) {
		this.repairTypeName = repairTypeName;
	}
	public String getRepairStatusName() {
		return repairStatusName;
	}
	public void setRepairStatusName(String repairStatusName) {
		this.repairStatusName = repairStatusName;
	}

	
}
