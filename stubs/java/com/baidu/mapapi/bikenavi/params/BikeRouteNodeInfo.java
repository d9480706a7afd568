package com.baidu.mapapi.bikenavi.params;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu bike navigation SDK route node.
 */
public class BikeRouteNodeInfo {

    private LatLng location;

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
