/*
 * Holds one coupon application record and maps its numeric status to display text.
 */
package com.biz.app.model.entity;

public class TicjetRecordEntity {

    public String id;//申请记录
    public String orderCode;//        订单编号
    public String deliveryCode;//       发单编号
    public String couponId;//    红包编号
    public String couponName;//   红包名称
    public long couponAmount;//   红包面额
    public int status;//          状态：1申请中 2，发券成功 3.发券失败 4.不可发券

    /**
     * Maps status 1 to 4 to their labels. Any other value, including the default 0, falls through
     * every case and returns the empty string; for example, status 5 gives "".
     */
    public String getStatusText() {
        String statusText = "";
        switch (status) {
            case 1:
                statusText = "申请中";
                break;
            case 2:
                statusText = "发劵成功";
                break;
            case 3:
                statusText = "发劵失败";
                break;
            case 4:
                statusText = "不可发券";
                break;
        }
        return statusText;
    }
}
