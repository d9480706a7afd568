/*
 * Pairs a tag name with a count, both held as strings, and makes the pair Parcelable. Because
 * count is text, it must be parsed before any arithmetic. The parcel reads name then count,
 * matching writeToParcel.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class StarTagEntity implements Parcelable {

    public String name;
    public String count;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
          dest.writeString(name);
          dest.writeString(count);
    }

    public StarTagEntity() {
    }

    protected StarTagEntity(Parcel in) {
        name = in.readString();
        count = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StarTagEntity> CREATOR = new Creator<StarTagEntity>() {
        @Override
        public StarTagEntity createFromParcel(Parcel in) {
            return new StarTagEntity(in);
        }

        @Override
        public StarTagEntity[] newArray(int size) {
            return new StarTagEntity[size];
        }
    };
}
