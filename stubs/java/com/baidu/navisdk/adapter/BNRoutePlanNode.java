package com.baidu.navisdk.adapter;

import java.io.Serializable;

/**
 * Stand-in for the Baidu navigation SDK route node: longitude first, then latitude; the
 * description and coordinate type are not kept.
 */
public class BNRoutePlanNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double longitude;
    private final double latitude;
    private final String name;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description, int coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }
}
