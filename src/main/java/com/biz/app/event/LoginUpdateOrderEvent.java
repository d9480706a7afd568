package com.biz.app.event;

/**
 * 登录成功后，更新订单列表
 */

public class LoginUpdateOrderEvent {

}
