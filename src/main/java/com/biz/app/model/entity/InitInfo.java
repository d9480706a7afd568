/*
 * Startup data from the server: lists of reject, delay, partial-sign and overdue reasons, the
 * available login platforms, a salt, and collect and report times kept as strings. It passes
 * between components as a Parcelable, with each list written as a typed list.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 初始化
 */
public class InitInfo implements Parcelable {

    public List<DataValueInfo> rejectReason;  //拒绝原因
    public List<DataValueInfo> delayedReason;  //延迟原因
    public List<DataValueInfo> sectionReason;  //分段签收原因
    public List<DataValueInfo> overdueReason;  //逾期原因

    public List<LoginPlatformTypeEntity> loginWays;  //登录平台
    public String salt;
    public String collectTime;
    public String reportTime;

    /**
     * Parses collectTime with Integer.valueOf, so a null or non-numeric value throws
     * NumberFormatException; getReportTime behaves the same way on reportTime.
     */
    public Integer getCollectTime() {
        return Integer.valueOf(collectTime);
    }

    public Integer getReportTime() {
        return Integer.valueOf(reportTime);
    }

    public static final Creator<InitInfo> CREATOR = new Creator<InitInfo>() {
        @Override
        public InitInfo createFromParcel(Parcel in) {
            return new InitInfo(in);
        }

        @Override
        public InitInfo[] newArray(int size) {
            return new InitInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.rejectReason);
        dest.writeTypedList(this.delayedReason);
        dest.writeTypedList(this.sectionReason);
        dest.writeTypedList(this.overdueReason);
        dest.writeTypedList(this.loginWays);
        dest.writeString(this.salt);
        dest.writeString(this.collectTime);
        dest.writeString(this.reportTime);
    }

    public InitInfo() {
    }

    /**
     * Reads the five lists and three strings in the order writeToParcel writes them, using each
     * element type's CREATOR.
     */
    protected InitInfo(Parcel in) {
        this.rejectReason = in.createTypedArrayList(DataValueInfo.CREATOR);
        this.delayedReason = in.createTypedArrayList(DataValueInfo.CREATOR);
        this.sectionReason = in.createTypedArrayList(DataValueInfo.CREATOR);
        this.overdueReason = in.createTypedArrayList(DataValueInfo.CREATOR);
        this.loginWays = in.createTypedArrayList(LoginPlatformTypeEntity.CREATOR);
        this.salt = in.readString();
        this.collectTime = in.readString();
        this.reportTime = in.readString();
    }
}
