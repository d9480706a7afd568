package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK fix: position, city and the fix type; no altitude (0).
 */
public class BDLocation {

    /** Fix from GPS. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;
    /** Fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String city;
    private int locType = TypeCriteriaException;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return 0;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }
}
