package com.baidu.mapapi.walknavi.params;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu walk navigation SDK route node.
 */
public class WalkRouteNodeInfo {

    private LatLng location;

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
