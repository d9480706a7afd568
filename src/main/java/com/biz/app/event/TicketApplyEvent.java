/*
 * Carries a delivery code and a coupon name, both public constructor values.
 */
package com.biz.app.event;

/**
 * 申请优惠券成功之后的通知事件
 */

public class TicketApplyEvent {

    public String deliveryCode;

    public String couponName;

    public TicketApplyEvent(String deliveryCode, String couponName) {
        this.deliveryCode = deliveryCode;
        this.couponName = couponName;
    }
}
