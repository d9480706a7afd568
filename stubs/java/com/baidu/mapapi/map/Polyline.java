/*
 * Carries only the points, color, width and dotted flag.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK polyline overlay.
 */
public class Polyline extends Overlay {

    List<LatLng> points;
    int color;
    int width;
    boolean dottedLine;

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }
}
