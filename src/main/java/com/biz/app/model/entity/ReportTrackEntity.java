/*
 * Holds a track report under short field names (no, ds, at, la and lo). Their comments give these
 * as the order code, the distance, the arrival timestamp, the latitude and the longitude. It
 * carries the same data as ReportBaiduTrackEntity except the delivery code, and is made Parcelable
 * the same way.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportTrackEntity implements Parcelable {
    public String no; //String:发单编号
    public double ds; //double:配送与目的地距离
    public  long at; //Timestamp:预计到达的时间戳
    public  double la; //double:纬度
    public double lo; //double:经度

    public ReportTrackEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(no);
        dest.writeDouble(ds);
        dest.writeLong(at);
        dest.writeDouble(la);
        dest.writeDouble(lo);
    }

    /**
     * The read sequence of string, double, long, double, double must match writeToParcel field for
     * field.
     */
    protected ReportTrackEntity(Parcel in) {
        no = in.readString();
        ds = in.readDouble();
        at = in.readLong();
        la = in.readDouble();
        lo = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReportTrackEntity> CREATOR = new Creator<ReportTrackEntity>() {
        @Override
        public ReportTrackEntity createFromParcel(Parcel in) {
            return new ReportTrackEntity(in);
        }

        @Override
        public ReportTrackEntity[] newArray(int size) {
            return new ReportTrackEntity[size];
        }
    };

}
