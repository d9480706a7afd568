package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK coordinate converter: converts a BD-09 (bd09ll) point to GCJ-02
 * with the public inverse formula.
 */
public class CoordinateConverter {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    /**
     * Null when no point or source type was given.
     */
    public LatLng convert() {
        if (coord == null || from == null) {
            return null;
        }
        double x = coord.longitude - 0.0065;
        double y = coord.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }

    public enum CoordType {
        BD09LL
    }
}
