package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK route step: its points, length (m) and time (s).
 */
public class RouteStep {

    protected List<LatLng> mWayPoints;
    protected int distance;
    protected int duration;

    public List<LatLng> getWayPoints() {
        return mWayPoints;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
