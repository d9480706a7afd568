/*
 * Logistics intercept result for one delivery, with status codes 0 to 3 held in static ints.
 */
package com.biz.app.model.entity;

/**
 * <p> 物流拦截
 */
public class DeliveryInterceptEntiy {
    // 0：不拦截   1：能拦截未发车  2：拦截成功 3：拦截失败
    public static int DELIVERY_INTERCEPT_NO = 0;
    public static int DELIVERY_INTERCEPT_YES = 1;
    public static int DELIVERY_INTERCEPT_SUCCESS = 2;
    public static int DELIVERY_INTERCEPT_FALSE = 3;

    /**
     * deliveryCode : ABDE12321313
     * orderCode : SO5DFADFAFD
     * interceptStatus : 0
     * curAmount : 123.00
     */

    public String deliveryCode;
    public String orderCode;
    public int interceptStatus;
    public String curAmount;
    public String idCard;


    /**
     * True only for status 1 (can intercept); 2 (success) and 3 (failure) both return false.
     */
    public boolean isIntercept() {
        return DELIVERY_INTERCEPT_YES == interceptStatus;
    }
}
