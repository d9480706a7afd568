/*
 * Holds what is recorded when a delivery is signed off: sign type, remark, delay, abnormal-sign
 * reason, per-product sign quantities, ID number and payment type. toJson turns it into a JSON
 * body and adds the user's current position from UserModel. The object also travels between
 * components as a Parcelable.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.biz.app.model.UserModel;
import com.biz.util.GsonUtil;
import com.biz.util.Lists;
import com.biz.util.Maps;

import java.util.List;
import java.util.Map;

/**
 * 完成订单
 */

public class FinishOrderInfo implements Parcelable {

    /**
     * These are the values of signType (full, refused, delayed, partial). toJson checks DELAY and
     * PART to decide which optional keys to add.
     */
    public static final int SIGN_TYPE_ALL = 0;
    public static final int SIGN_TYPE_REFUSE = 1;
    public static final int SIGN_TYPE_DELAY = 2;
    public static final int SIGN_TYPE_PART = 3;

    public static final int PAY_TYPE_POS = 3;
    public static final int PAY_TYPE_WECHAT = 4;
    public static final int PAY_TYPE_ALIPAY = 5;
    public static final int PAY_TYPE_OTHERS = 99;

    public String deliveryCode; //配送id
    public int signType; //签收状态
    public String remark; //备注
    public long delayTime; //预计延误时间
    public long abnormalSignReason; //拒签原因
    public List<ProductInfo> signItem; //产品签收明细, 当sign_type 为部分签收，必填
    public String idCard; //签收人证件号
    public int payType;
    public long orderAmount;


    /**
     * Builds a map and serializes it with GsonUtil. deliveryCode, signType, idCard, longitude and
     * latitude are always put, and the other keys are added only when set.
     */
    public String toJson() {
        Map<String, Object> map = Maps.newHashMap();
        map.put("deliveryCode", this.deliveryCode);
        map.put("signType", this.signType);
        map.put("idCard", this.idCard);

        if (signType == SIGN_TYPE_DELAY) {
            map.put("delayTime", this.delayTime);
        }
        map.put("longitude", UserModel.getInstance().getUserLon());
        map.put("latitude", UserModel.getInstance().getUserLat());

        // A payType of 0 and an abnormalSignReason of 0 or less count as unset and are left out;
        // for example, payType 4 adds "payType":4.
        if (this.payType != 0) {
            map.put("payType", this.payType);
        }

        if (this.abnormalSignReason > 0) {
            map.put("abnormalSignReason", this.abnormalSignReason);
        }

        if (!TextUtils.isEmpty(this.remark)) {
            map.put("remark", this.remark);
        }

        // Product lines are sent only for a partial sign with a non-empty list, and each
        // ProductInfo's quantity is sent as purchaseQuantity next to signQuantity.
        if (signType == SIGN_TYPE_PART && signItem != null && signItem.size() > 0) {
            List<Map<String, Object>> list = Lists.newArrayList();

            for (ProductInfo productInfo : signItem) {
                Map<String, Object> item = Maps.newHashMap();
                item.put("productCode", productInfo.productCode);
                item.put("purchaseQuantity", productInfo.quantity);
                item.put("signQuantity", productInfo.signQuantity);
                list.add(item);
            }

            map.put("signItem", list);
        }

        return GsonUtil.toJson(map);
    }

    public static final Creator<FinishOrderInfo> CREATOR = new Creator<FinishOrderInfo>() {
        @Override
        public FinishOrderInfo createFromParcel(Parcel in) {
            return new FinishOrderInfo(in);
        }

        @Override
        public FinishOrderInfo[] newArray(int size) {
            return new FinishOrderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deliveryCode);
        dest.writeInt(this.signType);
        dest.writeString(this.remark);
        dest.writeLong(this.delayTime);
        dest.writeLong(this.abnormalSignReason);
        dest.writeTypedList(this.signItem);
        dest.writeString(this.idCard);
        dest.writeInt(this.payType);
        dest.writeLong(this.orderAmount);
    }

    public FinishOrderInfo() {
    }

    /**
     * Reads in writeToParcel order, rebuilding signItem with ProductInfo.CREATOR.
     */
    protected FinishOrderInfo(Parcel in) {
        this.deliveryCode = in.readString();
        this.signType = in.readInt();
        this.remark = in.readString();
        this.delayTime = in.readLong();
        this.abnormalSignReason = in.readLong();
        this.signItem = in.createTypedArrayList(ProductInfo.CREATOR);
        this.idCard = in.readString();
        this.payType = in.readInt();
        this.orderAmount = in.readLong();
    }
}
