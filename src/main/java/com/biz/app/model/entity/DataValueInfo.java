package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reason (or choice) item: id and the text shown.
 */
public class DataValueInfo implements Parcelable {

    public String id;
    public String name;

    public DataValueInfo() {
    }

    public DataValueInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The id as a number; 0 when it is empty or not numeric, which callers treat as no reason.
     */
    public long getId() {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected DataValueInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Creator<DataValueInfo> CREATOR = new Creator<DataValueInfo>() {
        @Override
        public DataValueInfo createFromParcel(Parcel source) {
            return new DataValueInfo(source);
        }

        @Override
        public DataValueInfo[] newArray(int size) {
            return new DataValueInfo[size];
        }
    };
}
