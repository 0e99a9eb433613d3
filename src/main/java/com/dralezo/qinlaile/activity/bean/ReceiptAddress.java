/*
 * Serializable holder for one delivery address, so through BaseEntity it can travel in an Intent.
 * It keeps province, city and area both as ids and as names, along with the detailed address, a
 * combined address string, the receiver's name and phone, and the default flag. All values are
 * strings, and no method derives one field from another.
 */
package com.dralezo.qinlaile.activity.bean;

/**
 * A delivery address of the user. is_default "1" marks the default address.
 */
public class ReceiptAddress extends BaseEntity {

	private String addressId;
	/**
	 * Stored separately from the parts below; setting a part does not update it.
	 */
	private String allAddress;
	private String areaId;
	private String areaName;
	private String cityId;
	private String cityName;
	private String detailAddress;
	/**
	 * Kept as text, so compare it with a string such as "1", not a number.
	 */
	private String is_default;
	private String phoneNum;
	private String provinceId;
	private String provinceName;
	private String receiptName;
	/**
	 * Write-only here: it has a setter but no getter.
	 */
	private String mid;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAllAddress() {
		return allAddress;
	}

	public void setAllAddress(String allAddress) {
		this.allAddress = allAddress;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getReceiptName() {
		return receiptName;
	}

	public void setReceiptName(String receiptName) {
		this.receiptName = receiptName;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
