/*
 * Holds one page of order history results, shaped like the sample JSON below. lastFlag matches the
 * field of the same name in OrderHisSearchInfo.
 */
package com.biz.app.model.entity;

import java.util.List;

public class OrderListInfo {
    /**
     * lastFlag : 1.1
     * deliveryList : [{"deliveryCode":"12134151","realSalount":32.89,"deliveryType":1,"deliveryTypeName":"送货上门","deliveryStatus":1,"deliveryStatusName":"未处理","expectArriveTime":1528960064826,"productList":[{"productCode":"080110710","productName":"金奇仕金奇仕金奇仕金奇仕金奇仕金奇仕金奇","quantity":11}],"remark":"小票备注"}]
     * orderTotal : 1
     */

    public String lastFlag;
    public int orderTotal;
    public long orderAmount;
    public List<OrderDetailInfo> deliveryList;

}
