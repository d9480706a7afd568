/*
 * Holds one delivery id, set by the constructor and left public.
 */
package com.biz.app.event;

public class CancelOrderEvent {

    public String deliveryId;

    public CancelOrderEvent(String deliveryId) {
        this.deliveryId = deliveryId;
    }

}
