package com.baidu.mapapi.bikenavi.params;

/**
 * Stand-in for the Baidu bike navigation SDK launch parameters.
 */
public class BikeNaviLaunchParam {

    private BikeRouteNodeInfo startNodeInfo;
    private BikeRouteNodeInfo endNodeInfo;
    private int vehicle;

    public BikeNaviLaunchParam startNodeInfo(BikeRouteNodeInfo startNodeInfo) {
        this.startNodeInfo = startNodeInfo;
        return this;
    }

    public BikeNaviLaunchParam endNodeInfo(BikeRouteNodeInfo endNodeInfo) {
        this.endNodeInfo = endNodeInfo;
        return this;
    }

    public BikeNaviLaunchParam vehicle(int vehicle) {
        this.vehicle = vehicle;
        return this;
    }

    public BikeRouteNodeInfo getStartNodeInfo() {
        return startNodeInfo;
    }

    public BikeRouteNodeInfo getEndNodeInfo() {
        return endNodeInfo;
    }

    public int getVehicle() {
        return vehicle;
    }
}
