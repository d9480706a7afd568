/*
 * Carries a code URL and a code image URL and makes them Parcelable. writeToParcel and the parcel
 * constructor handle the two strings in the same order, codeUrl then codeImgUrl, and that order
 * must stay matched whenever a field is added.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class QRCodeInfo implements Parcelable {

    public String codeUrl;
    public String codeImgUrl;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeUrl);
        dest.writeString(codeImgUrl);
    }

    public QRCodeInfo() {
    }

    protected QRCodeInfo(Parcel in) {
        codeUrl = in.readString();
        codeImgUrl = in.readString();
    }

    public static final Creator<QRCodeInfo> CREATOR = new Creator<QRCodeInfo>() {
        @Override
        public QRCodeInfo createFromParcel(Parcel in) {
            return new QRCodeInfo(in);
        }

        @Override
        public QRCodeInfo[] newArray(int size) {
            return new QRCodeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


}
