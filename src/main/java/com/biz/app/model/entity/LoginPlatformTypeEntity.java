/*
 * One login platform as a code plus a display name, passed as a Parcelable; InitInfo carries a
 * list of these in loginWays.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录平台
 */

public class LoginPlatformTypeEntity implements Parcelable {

    public String code;
    public String name;    //平台名字，用于app展示



    public static final Creator<LoginPlatformTypeEntity> CREATOR = new Creator<LoginPlatformTypeEntity>() {
        @Override
        public LoginPlatformTypeEntity createFromParcel(Parcel in) {
            return new LoginPlatformTypeEntity(in);
        }

        @Override
        public LoginPlatformTypeEntity[] newArray(int size) {
            return new LoginPlatformTypeEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
    }

    public LoginPlatformTypeEntity() {
    }

    /**
     * Reads code then name, the same order writeToParcel uses, so both sides must change together.
     */
    protected LoginPlatformTypeEntity(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
    }
}
