/*
 * Pairs the phoneTrumpet and userBindTel numbers with an error marker, a flag and an error
 * counter, and makes them Parcelable. The two numbers and isError are private and reached through
 * getters and setters, while flag and errorCount are public fields.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RelativeVirtualMobileInfo implements Parcelable {


    private String phoneTrumpet;
    private String userBindTel;
    private boolean isError = false;
    public boolean flag =false;
    public int errorCount = 0;

    /**
     * Each boolean travels as one byte, written as 1 or 0, and any nonzero byte is read back as
     * true. The read order must match writeToParcel: the two strings, then isError, then flag.
     */
    protected RelativeVirtualMobileInfo(Parcel in) {
        phoneTrumpet = in.readString();
        userBindTel = in.readString();
        isError = in.readByte() != 0;
        flag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneTrumpet);
        dest.writeString(userBindTel);
        dest.writeByte((byte) (isError ? 1 : 0));
        dest.writeByte((byte) (flag ? 1 : 0));
    }

    /**
     * The only way to change isError from outside, because the field is private. It starts as
     * false.
     */
    public void setError(boolean error) {
        isError = error;
    }

    public boolean isError() {
        return isError;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelativeVirtualMobileInfo> CREATOR = new Creator<RelativeVirtualMobileInfo>() {
        @Override
        public RelativeVirtualMobileInfo createFromParcel(Parcel in) {
            return new RelativeVirtualMobileInfo(in);
        }

        @Override
        public RelativeVirtualMobileInfo[] newArray(int size) {
            return new RelativeVirtualMobileInfo[size];
        }
    };

    public String getPhoneTrumpet() {
        return phoneTrumpet;
    }

    public void setPhoneTrumpet(String phoneTrumpet) {
        this.phoneTrumpet = phoneTrumpet;
    }

    public String getUserBindTel() {
        return userBindTel;
    }

    public void setUserBindTel(String userBindTel) {
        this.userBindTel = userBindTel;
    }

    public RelativeVirtualMobileInfo() {
    }

}
