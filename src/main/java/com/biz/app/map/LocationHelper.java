package com.biz.app.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wrapper around the Baidu location client. It starts locating as soon as it is created, in
 * bd09ll (the coordinates the map overlays and navigation use), with the address so that the city
 * is known. Every fix is passed on to the listener; the last successful one is kept.
 */
public class LocationHelper implements BDLocationListener {

    /**
     * Interval between fixes when tracking continuously, in ms.
     */
    private static final int TRACK_SCAN_SPAN = 5000;

    private final LocationClient mLocationClient;
    private final BDLocationListener mListener;
    private double userLat;
    private double userLon;
    private String city;

    /**
     * @param isContinuous true keeps reporting a fix every few seconds until stop; false makes one
     *                     fix per start
     */
    public LocationHelper(Context context, BDLocationListener listener, boolean isContinuous) {
        mListener = listener;
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setScanSpan(isContinuous ? TRACK_SCAN_SPAN : 0);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
        start();
    }

    /**
     * Starts locating, or asks for a new fix when already started.
     */
    public void start() {
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }

    public void stop() {
        mLocationClient.stop();
    }

    /**
     * True for a GPS or network fix; false when locating failed.
     */
    public static boolean isSuccess(BDLocation location) {
        return location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (isSuccess(location)) {
            userLat = location.getLatitude();
            userLon = location.getLongitude();
            city = location.getCity();
        }
        if (mListener != null) {
            mListener.onReceiveLocation(location);
        }
    }

    /**
     * City of the last successful fix, or null before one.
     */
    public String getCity() {
        return city;
    }

    /**
     * Latitude of the last successful fix, or 0 before one.
     */
    public double getUserLat() {
        return userLat;
    }

    /**
     * Longitude of the last successful fix, or 0 before one.
     */
    public double getUserLon() {
        return userLon;
    }
}
