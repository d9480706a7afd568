/*
 * Parcelable holder for a single bound phone number, written and read as one string, and the data
 * type of the getBindPhone response.
 */
package com.biz.app.ui.bind;

import android.os.Parcel;
import android.os.Parcelable;

public class BindPhoneInfo implements Parcelable {
    public String userBindTel;

    public BindPhoneInfo() { }

    protected BindPhoneInfo(Parcel in) {
        // Must read fields in the same order writeToParcel writes them.
        userBindTel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userBindTel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Factory Android uses to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<BindPhoneInfo> CREATOR = new Creator<BindPhoneInfo>() {
        @Override
        public BindPhoneInfo createFromParcel(Parcel in) {
            return new BindPhoneInfo(in);
        }

        @Override
        public BindPhoneInfo[] newArray(int size) {
            return new BindPhoneInfo[size];
        }
    };
}
