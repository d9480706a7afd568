package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK arc description.
 */
public class ArcOptions extends OverlayOptions {

    private LatLng start, middle, end;
    private int color = 0xFF000000;
    private int width = 5;

    public ArcOptions color(int color) {
        this.color = color;
        return this;
    }

    public ArcOptions width(int width) {
        this.width = width;
        return this;
    }

    public ArcOptions points(LatLng start, LatLng middle, LatLng end) {
        this.start = start;
        this.middle = middle;
        this.end = end;
        return this;
    }

    @Override
    Overlay newOverlay() {
        Arc arc = new Arc();
        arc.start = start;
        arc.middle = middle;
        arc.end = end;
        arc.color = color;
        arc.width = width;
        return arc;
    }
}
