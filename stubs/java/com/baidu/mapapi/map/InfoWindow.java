package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK info bubble shown above a point; with no renderer there is
 * nothing to keep.
 */
public class InfoWindow {

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
