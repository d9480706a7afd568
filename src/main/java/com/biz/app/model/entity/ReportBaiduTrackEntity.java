/*
 * Holds one track report for an order and makes it Parcelable. It carries the order and delivery
 * codes, the distance to the destination, the expected arrival timestamp, and the latitude and
 * longitude. All six fields are written and read in the same order, so a new field must go at the
 * same position in both writeToParcel and the parcel constructor.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportBaiduTrackEntity implements Parcelable {
    public String orderCode; //String:发单编号
    public String deliveryCode; // 宇配编号
    public double distance; //double:配送与目的地距离
    public  long scheduledArrivalTime; //Timestamp:预计到达的时间戳
    public  double latitude; //double:纬度
    public double longitude; //double:经度

    public ReportBaiduTrackEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderCode);
        dest.writeString(deliveryCode);
        dest.writeDouble(distance);
        dest.writeLong(scheduledArrivalTime);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * Reads two strings, then distance as a double, the arrival time as a long, and the two
     * coordinates as doubles, mirroring writeToParcel. A mismatch in type or order would misread
     * every field after it.
     */
    protected ReportBaiduTrackEntity(Parcel in) {
        orderCode = in.readString();
        deliveryCode = in.readString();
        distance = in.readDouble();
        scheduledArrivalTime = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReportBaiduTrackEntity> CREATOR = new Creator<ReportBaiduTrackEntity>() {
        @Override
        public ReportBaiduTrackEntity createFromParcel(Parcel in) {
            return new ReportBaiduTrackEntity(in);
        }

        @Override
        public ReportBaiduTrackEntity[] newArray(int size) {
            return new ReportBaiduTrackEntity[size];
        }
    };
}
