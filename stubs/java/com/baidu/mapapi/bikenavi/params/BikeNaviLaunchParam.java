package com.baidu.mapapi.bikenavi.params;

/**
 * Stand-in for the Baidu bike navigation SDK launch parameters; the vehicle is accepted and not
 * kept (the stand-in plans one kind of route).
 */
public class BikeNaviLaunchParam {

    private BikeRouteNodeInfo startNodeInfo;
    private BikeRouteNodeInfo endNodeInfo;

    public BikeNaviLaunchParam startNodeInfo(BikeRouteNodeInfo startNodeInfo) {
        this.startNodeInfo = startNodeInfo;
        return this;
    }

    public BikeNaviLaunchParam endNodeInfo(BikeRouteNodeInfo endNodeInfo) {
        this.endNodeInfo = endNodeInfo;
        return this;
    }

    public BikeNaviLaunchParam vehicle(int vehicle) {
        return this;
    }

    public BikeRouteNodeInfo getStartNodeInfo() {
        return startNodeInfo;
    }

    public BikeRouteNodeInfo getEndNodeInfo() {
        return endNodeInfo;
    }
}
