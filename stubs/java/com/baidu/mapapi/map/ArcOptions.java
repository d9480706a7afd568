package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK arc description; with no renderer, its colour, width and points
 * are not kept.
 */
public class ArcOptions extends OverlayOptions {

    public ArcOptions color(int color) {
        return this;
    }

    public ArcOptions width(int width) {
        return this;
    }

    public ArcOptions points(LatLng start, LatLng middle, LatLng end) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Arc();
    }
}
