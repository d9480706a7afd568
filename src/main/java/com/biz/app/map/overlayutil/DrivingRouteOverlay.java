package com.biz.app.map.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

/**
 * Shows a driving route: start and terminal markers and the route line.
 */
public class DrivingRouteOverlay extends OverlayManager {

    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * Only driving routes are accepted; any other RouteLine type fails this cast.
     */
    @Override
    public void setData(RouteLine routeLine) {
        mRouteLine = (DrivingRouteLine) routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return getRouteOverlayOptions(mRouteLine);
    }
}
