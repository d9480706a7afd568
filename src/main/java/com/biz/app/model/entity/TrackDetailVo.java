/*
 * Value holder for one track point that travels between Android components as a Parcelable.
 * Latitude, longitude and altitude are kept as strings, so callers parse them when they need
 * numbers.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reported position of the rider; timestamp in milliseconds.
 */
public class TrackDetailVo implements Parcelable {

    public String latitude;
    public String longitude;
    public String altitude;
    public long timestamp;

    public TrackDetailVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor below;
        // reordering either side shifts every field read back.
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.altitude);
        dest.writeLong(this.timestamp);
    }

    protected TrackDetailVo(Parcel in) {
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.altitude = in.readString();
        this.timestamp = in.readLong();
    }

    /**
     * Used by Android to rebuild points, or arrays of them, from a Parcel.
     */
    public static final Creator<TrackDetailVo> CREATOR = new Creator<TrackDetailVo>() {
        @Override
        public TrackDetailVo createFromParcel(Parcel source) {
            return new TrackDetailVo(source);
        }

        @Override
        public TrackDetailVo[] newArray(int size) {
            return new TrackDetailVo[size];
        }
    };
}
