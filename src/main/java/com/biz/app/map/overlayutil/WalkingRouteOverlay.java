package com.biz.app.map.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.List;

/**
 * Shows a walking route: start and terminal markers and the route line.
 */
public class WalkingRouteOverlay extends OverlayManager {

    private WalkingRouteLine mRouteLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * Only walking routes are accepted; any other RouteLine type fails this cast.
     */
    @Override
    public void setData(RouteLine routeLine) {
        mRouteLine = (WalkingRouteLine) routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return getRouteOverlayOptions(mRouteLine);
    }
}
