package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK polyline description.
 */
public class PolylineOptions extends OverlayOptions {

    private List<LatLng> points = new ArrayList<>();
    private List<BitmapDescriptor> customTextureList;
    private List<Integer> textureIndex;
    private boolean dottedLine;
    private int color = 0xFF000000;
    private int width = 5;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions customTextureList(List<BitmapDescriptor> customTextureList) {
        this.customTextureList = customTextureList;
        return this;
    }

    public PolylineOptions textureIndex(List<Integer> textureIndex) {
        this.textureIndex = textureIndex;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    Overlay newOverlay() {
        Polyline polyline = new Polyline();
        // Copies the point list, so later edits to it do not move the line; the texture lists are
        // dropped here and never drawn, unlike in the SDK.
        polyline.points = new ArrayList<>(points);
        polyline.color = color;
        polyline.width = width;
        polyline.dottedLine = dottedLine;
        return polyline;
    }
}
