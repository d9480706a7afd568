/*
 * Server reply pairing a member id with a replacement phone number.
 */
package com.biz.app.model.entity;

/**
 * 隐藏电话返回对象
 */
public class MemberTelEntity {

    public String memberId;
    public String mobile; //新电话

    public String getReplacMobile(){
        return mobile;
    }
}
