/*
 * Carries a delivery code, a distance and a scheduled arrival time between Android components as a
 * Parcelable, with CREATOR rebuilding each instance through the Parcel constructor.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 配送对象
 */
public class DeliverieEntity implements Parcelable {

    public String deliveryCode;

    public double distance;

    public long scheduledArrivalTime;

    public static final Creator<DeliverieEntity> CREATOR = new Creator<DeliverieEntity>() {
        @Override
        public DeliverieEntity createFromParcel(Parcel in) {
            return new DeliverieEntity(in);
        }

        @Override
        public DeliverieEntity[] newArray(int size) {
            return new DeliverieEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deliveryCode);
        dest.writeDouble(this.distance);
        dest.writeLong(this.scheduledArrivalTime);
    }

    public DeliverieEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (string, double, long);
     * changing one side without the other scrambles the values.
     */
    protected DeliverieEntity(Parcel in) {
        this.deliveryCode = in.readString();
        this.distance = in.readDouble();
        this.scheduledArrivalTime = in.readLong();
    }
}
