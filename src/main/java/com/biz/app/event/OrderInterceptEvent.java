/*
 * Pairs a delivery intercept entity with an int notification id.
 */
package com.biz.app.event;

import com.biz.app.model.entity.DeliveryInterceptEntiy;

/**
 * 拦截订单推送
 */

public class OrderInterceptEvent {

    /**
     * Both fields are public and can be replaced after construction.
     */
    public DeliveryInterceptEntiy entiy;

    public int notificationId;

    public OrderInterceptEvent(DeliveryInterceptEntiy entiy, int notificationId) {
        this.entiy = entiy;
        this.notificationId = notificationId;
    }
}
