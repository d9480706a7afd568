/*
 * Describes one leg between two points: start and end coordinates, distance, duration, the order
 * codes at each end and the end order's priority. It passes between components as a Parcelable,
 * and the nested LatLng values are written as Parcelables too.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class DistanceEntity implements Parcelable {
    public LatLng stLatLng;
    public LatLng enLatLng;
    public double distance;
    public long duration;
    public String stOrderCode; //开始订单 deliveryCode
    public String enOrderCode; //结束订单
    public int enDeliveryPriority;

    public static final Creator<DistanceEntity> CREATOR = new Creator<DistanceEntity>() {
        @Override
        public DistanceEntity createFromParcel(Parcel in) {
            return new DistanceEntity(in);
        }

        @Override
        public DistanceEntity[] newArray(int size) {
            return new DistanceEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.stLatLng, flags);
        dest.writeParcelable(this.enLatLng, flags);
        dest.writeDouble(this.distance);
        dest.writeLong(this.duration);
        dest.writeString(this.stOrderCode);
        dest.writeString(this.enOrderCode);
        dest.writeInt(this.enDeliveryPriority);
    }

    public DistanceEntity() {
    }

    /**
     * Mirrors writeToParcel field by field. The LatLng class loader lets the nested Parcelables be
     * recreated, and reordering either side misreads every later field.
     */
    protected DistanceEntity(Parcel in) {

        this.stLatLng = in.readParcelable(LatLng.class.getClassLoader());
        this.enLatLng = in.readParcelable(LatLng.class.getClassLoader());
        this.distance = in.readDouble();
        this.duration = in.readLong();
        this.stOrderCode = in.readString();
        this.enOrderCode = in.readString();
        this.enDeliveryPriority = in.readInt();
    }
}
