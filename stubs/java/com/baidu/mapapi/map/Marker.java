package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK point marker. Equality is identity.
 */
public class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    float anchorX, anchorY;

    public LatLng getPosition() {
        return position;
    }

    /** The app gives its markers no title. */
    public String getTitle() {
        return null;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * Raises the z-index above every other overlay on the map.
     */
    public void setToTop() {
        if (map == null) return;
        for (Overlay overlay : map.getOverlays()) {
            if (overlay != this && overlay.zIndex >= zIndex) {
                zIndex = overlay.zIndex + 1;
            }
        }
    }
}
