package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK fix callback.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
