/*
 * Describes one product line of a delivery, with its ordered quantity, signed quantity and check
 * type, and makes it Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package com.biz.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductInfo implements Parcelable {
    /**
     * productCode : 080110710
     * productName : 金奇仕
     * quantity : 11
     */
    public static final String ID_CARD = "ID_CARD";//证件

    public String productCode;
    public String productName;
    public String checkType;//验证方式：ID_CARD证件；
    public int quantity;
    public int signQuantity;

    public ProductInfo() {
    }

    /**
     * True only when checkType equals ID_CARD, ignoring case. A null checkType gives false,
     * because equalsIgnoreCase is called on the constant.
     */
    public boolean hasValuable() {
        return ID_CARD.equalsIgnoreCase(checkType);
    }

    /**
     * checkType is read last because writeToParcel writes it last. Reordering either side would
     * shift the string and int reads out of step.
     */
    protected ProductInfo(Parcel in) {
        productCode = in.readString();
        productName = in.readString();
        quantity = in.readInt();
        signQuantity = in.readInt();
        checkType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productCode);
        dest.writeString(productName);
        dest.writeInt(quantity);
        dest.writeInt(signQuantity);
        dest.writeString(checkType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
}
