/*
 * Holds the single couponUsePlatformName field, which its comment equates with the merchant name.
 */
package com.biz.app.model.entity;

public class TicjetApplySuccEntity {

    public String couponUsePlatformName;//等价于 商家名称
}
