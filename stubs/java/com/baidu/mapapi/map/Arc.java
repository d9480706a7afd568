package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK arc overlay (through three points).
 */
public class Arc extends Overlay {

    LatLng start, middle, end;
    int color;
    int width;

    public LatLng getStartPoint() {
        return start;
    }

    public LatLng getMiddlePoint() {
        return middle;
    }

    public LatLng getEndPoint() {
        return end;
    }
}
