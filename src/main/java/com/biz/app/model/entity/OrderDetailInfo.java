/*
 * Represents one delivery order with its codes, receiver, amounts, positions, products, status and
 * rating, plus client-side flags such as selected and overdue. Its getters adjust values for
 * display: an overdue label from the current clock, receiver coordinates that fall back to
 * longitude/latitude, and masked all-digit receiver names. Identity rests on deliveryCode in
 * equals and hashCode. The object crosses components as a Parcelable that can nest a
 * DistanceEntity and another OrderDetailInfo.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

/**
 * 订单model
 */
public class OrderDetailInfo implements Parcelable, Comparable<OrderDetailInfo> {

    public static final int STATUS_WAIT_ACCEPT = 1; //待接单
    public static final int STATUS_WAIT_DISTRIBUTION = 2; //待配送
    public static final int STATUS_PROGRESS_DISTRIBUTION = 3; //配送中
    public static final int STATUS_ARRIVE = 4; //等待送达
    public static final int STATUS_CONFIRM_ARRIVE = 5; //确认送达

    public static final int PAY_STATUS_UNPAID = 1; //未支付
    public static final int PAY_STATUS_PAID  = 2; //已支付
    public static final int PAY_STATUS_PAID_PART  = 3; //部分支付

    /**
     * A nested order of the same type, written last in the Parcel and read back with this class's
     * own loader.
     */
    public OrderDetailInfo deliveryDetail;

    public String couponName;
    public String deliveryCode; //订单运号
    public String orderCode;  //订单号
    public String account; //渠道
    public long requestedDeliveryTime; //约定时间
    public int totalQuantity; //总数量
    public int deliveryPriority; //配送顺序号
    public int deliveryStatus; //配送状态 1:待接单;2:待配送;3:配送中;4:等待送达;5:确认送达
    public String receiverName;
    public String receiverMobile;
    public String receiverAddress;
    public long orderAmount; //订单总金额
    public long paidAmount; //已付金额
    /**
     * Boxed so it can be null; writeValue and readValue in the Parcel code carry that null
     * through.
     */
    public Long unpaidAmount; //未支付
    public int payStatus; //支付状态
    public double longitude;
    public double latitude;
    public double receiverAddrLat; //收货纬度
    public double receiverAddrLng; //收货经度
    public List<ProductInfo> orderItems;
    public double distance;

    public long signingTime; //签收时间
    public long deliveryFee;
    public int scheduledArrivalTime;  //预计送达时间

    public int starLevel;
    public List<String> starTags;

    public boolean selected;

    public DistanceEntity distanceEntity;
    public boolean overdue;


    /**
     * Compares requestedDeliveryTime with System.currentTimeMillis, so that value is taken as
     * epoch milliseconds. It does not read the overdue field, and it returns an empty string at or
     * before the deadline.
     */
    public String getOverdueText(){
        if(System.currentTimeMillis() > requestedDeliveryTime){
            return "已逾期";
        } else {
            return "";
        }
    }

    /**
     * Falls back to latitude when receiverAddrLat is zero or negative; for example, 0 with
     * latitude 31.2 returns 31.2. getReceiverAddrLng does the same with longitude.
     */
    public double getReceiverAddrLat() {
        return receiverAddrLat > 0 ? receiverAddrLat : latitude;
    }

    public double getReceiverAddrLng() {
        return receiverAddrLng > 0 ? receiverAddrLng : longitude;
    }


    /**
     * A String argument matches when deliveryCode contains it, so "123" matches "SO123X". Two
     * orders are equal when they share a non-null deliveryCode, and an order with a null code
     * equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof String) {
            return deliveryCode.contains((String) obj);
        }

        return obj == this || obj instanceof OrderDetailInfo && deliveryCode != null
                && deliveryCode.equals(((OrderDetailInfo) obj).deliveryCode);
    }

    /**
     * Hashes deliveryCode, using 0 when it is null, in line with the OrderDetailInfo branch of
     * equals.
     */
    @Override
    public int hashCode() {
        return deliveryCode == null ? 0 : deliveryCode.hashCode();
    }

    /**
     * Returns true as soon as any product reports hasValuable, otherwise false; orderItems must be
     * non-null before the loop.
     */
    public boolean hasValuable() {
        for (ProductInfo productInfo : orderItems) {
            if (productInfo.hasValuable())
                return productInfo.hasValuable();
        }
        return false;
    }


    /**
     * For example, "13800" becomes "1***"; names with any non-digit, and empty or null names, are
     * returned unchanged.
     */
    public String getReceiverName() {
        // 纯数字的收货人名只显示首位
        if (!TextUtils.isEmpty(receiverName) && TextUtils.isDigitsOnly(receiverName))
            return receiverName.substring(0, 1) + "***";

        return receiverName;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public static final Creator<OrderDetailInfo> CREATOR = new Creator<OrderDetailInfo>() {
        @Override
        public OrderDetailInfo createFromParcel(Parcel in) {
            return new OrderDetailInfo(in);
        }

        @Override
        public OrderDetailInfo[] newArray(int size) {
            return new OrderDetailInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the contract with the Parcel constructor. The booleans selected and
     * overdue are written as single bytes, 1 for true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deliveryCode);
        dest.writeString(this.orderCode);
        dest.writeString(this.account);
        dest.writeLong(this.requestedDeliveryTime);
        dest.writeInt(this.totalQuantity);
        dest.writeInt(this.deliveryPriority);
        dest.writeInt(this.deliveryStatus);
        dest.writeString(this.receiverName);
        dest.writeString(this.receiverMobile);
        dest.writeString(this.receiverAddress);
        dest.writeLong(this.orderAmount);
        dest.writeLong(this.paidAmount);
        dest.writeValue(this.unpaidAmount);
        dest.writeInt(this.payStatus);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.receiverAddrLat);
        dest.writeDouble(this.receiverAddrLng);
        dest.writeTypedList(this.orderItems);
        dest.writeLong(this.signingTime);
        dest.writeLong(this.deliveryFee);
        dest.writeDouble(this.distance);
        dest.writeInt(this.scheduledArrivalTime);
        dest.writeInt(this.starLevel);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.overdue ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.starTags);
        dest.writeParcelable(this.distanceEntity, flags);
        dest.writeParcelable(this.deliveryDetail, flags);
    }

    public OrderDetailInfo() {
    }

    /**
     * Reads in writeToParcel order, so any new field must be added at the same position on both
     * sides.
     */
    protected OrderDetailInfo(Parcel in) {
        this.deliveryCode = in.readString();
        this.orderCode = in.readString();
        this.account = in.readString();
        this.requestedDeliveryTime = in.readLong();
        this.totalQuantity = in.readInt();
        this.deliveryPriority = in.readInt();
        this.deliveryStatus = in.readInt();
        this.receiverName = in.readString();
        this.receiverMobile = in.readString();
        this.receiverAddress = in.readString();
        this.orderAmount = in.readLong();
        this.paidAmount = in.readLong();
        this.unpaidAmount = (Long) in.readValue(Long.class.getClassLoader());
        this.payStatus = in.readInt();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.receiverAddrLat = in.readDouble();
        this.receiverAddrLng = in.readDouble();
        this.orderItems = in.createTypedArrayList(ProductInfo.CREATOR);
        this.signingTime = in.readLong();
        this.deliveryFee = in.readLong();
        this.distance = in.readDouble();
        this.scheduledArrivalTime = in.readInt();
        this.starLevel = in.readInt();
        this.selected = in.readByte() != 0;
        this.overdue = in.readByte() != 0;
        this.starTags = in.createStringArrayList();
        this.distanceEntity = in.readParcelable(DistanceEntity.class.getClassLoader());
        this.deliveryDetail = in.readParcelable(OrderDetailInfo.class.getClassLoader());
    }

    /**
     * Reports every pair as equal, so a natural-order sort with Java's stable list sort leaves the
     * list in its current order.
     */
    @Override
    public int compareTo(@NonNull OrderDetailInfo another) {
        return 0;
    }


}
