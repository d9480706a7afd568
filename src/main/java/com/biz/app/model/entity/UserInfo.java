/*
 * Holds the user's profile and makes it Parcelable. It covers identity, depot, contact details,
 * token, punctuality rate, and star rating with tags. The parcel constructor reads the ten
 * strings, then starLevel, then starTags, which is exactly the order writeToParcel uses. Any new
 * field must go at the same position in both.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class UserInfo implements Parcelable {
    /**
     * access_token : <access_token>
     * token_type : bearer
     * expires_in : 43199
     * scope : open
     * userId : 1000013
     * userName : 工号
     * expire_time : 1528960064826
     */

    public String userId;
    public String userName;
    public String depotId;//站点编号
    public String depotName;//站点名称  46
    public String entityName;//主体
    public String token;
    public String account;
    public String name;//姓名
    public String mobile;//电话
    public String punctuality;//准时率
    public List<String> starTags;
    public int starLevel;

    public UserInfo(){}

    /**
     * starLevel is read before starTags because writeToParcel writes the int before the list.
     * Swapping only one side would read the list's length as the level.
     */
    protected UserInfo(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        depotId = in.readString();
        depotName = in.readString();
        entityName = in.readString();
        token = in.readString();
        account = in.readString();
        name = in.readString();
        mobile = in.readString();
        punctuality = in.readString();
        starLevel = in.readInt();
        starTags = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(depotId);
        dest.writeString(depotName);
        dest.writeString(entityName);
        dest.writeString(token);
        dest.writeString(account);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(punctuality);
        dest.writeInt(starLevel);
        dest.writeStringList(starTags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Returns the rate with a percent sign appended; for example, "98" gives "98%". A null or
     * empty value is first replaced with "0" in the field itself. That call therefore returns "0%"
     * and leaves punctuality set to "0" afterwards.
     */
    public String getPunctuality() {
        if (TextUtils.isEmpty(punctuality)) {
            punctuality  = "0";
        }
        return punctuality + "%";
    }
}
