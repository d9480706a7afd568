/*
 * Bundles a list of order codes with a list of TrackDetailVo records into one Parcelable. Both
 * lists are written and read in the same order, order codes first.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TrackReqVo implements Parcelable {

    public List<String> orderCodes;
    public List<TrackDetailVo> trackDetails;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList needs TrackDetailVo to be Parcelable, and the read side rebuilds each
        // item through TrackDetailVo.CREATOR. A null list written here comes back as null from the
        // matching create call.
        dest.writeStringList(this.orderCodes);
        dest.writeTypedList(this.trackDetails);
    }

    public TrackReqVo() {
    }

    protected TrackReqVo(Parcel in) {
        orderCodes = in.createStringArrayList();
        trackDetails = in.createTypedArrayList(TrackDetailVo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackReqVo> CREATOR = new Creator<TrackReqVo>() {
        @Override
        public TrackReqVo createFromParcel(Parcel source) {
            return new TrackReqVo(source);
        }

        @Override
        public TrackReqVo[] newArray(int size) {
            return new TrackReqVo[size];
        }
    };
}
