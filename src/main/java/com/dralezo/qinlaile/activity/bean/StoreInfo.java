/*
 * Plain data holder for one store: id, name, logo path, score, monthly sales, delivery fee,
 * distance, minimum order price, phone and business type.
 */
package com.dralezo.qinlaile.activity.bean;

public class StoreInfo extends BaseEntity {
    public String storeId;
	public String storeName;
    public String storeLogoImgPath;
    public String storeScore;//评分
    public String storeMonthSellNum;//配送月销
    public String storeDelivery_Fee;//配送费
    public String storeDistance;//配送距离
    public String storeLowst_price;//起送价
    public String storePhoneNum;//商家电话
    public String business_type_id;//业务Id
}
