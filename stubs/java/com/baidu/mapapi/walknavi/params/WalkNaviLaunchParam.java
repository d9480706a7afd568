package com.baidu.mapapi.walknavi.params;

/**
 * Stand-in for the Baidu walk navigation SDK launch parameters.
 */
public class WalkNaviLaunchParam {

    private WalkRouteNodeInfo startNodeInfo;
    private WalkRouteNodeInfo endNodeInfo;

    public WalkNaviLaunchParam startNodeInfo(WalkRouteNodeInfo startNodeInfo) {
        this.startNodeInfo = startNodeInfo;
        return this;
    }

    public WalkNaviLaunchParam endNodeInfo(WalkRouteNodeInfo endNodeInfo) {
        this.endNodeInfo = endNodeInfo;
        return this;
    }

    public WalkRouteNodeInfo getStartNodeInfo() {
        return startNodeInfo;
    }

    public WalkRouteNodeInfo getEndNodeInfo() {
        return endNodeInfo;
    }
}
