/*
 * Draws a biking route: setData keeps the route, and getOverlayOptions turns it into a dotted
 * route line with start and terminal markers, for setOverlayOptionList and then addToMap.
 */
package com.biz.app.map.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.BikingRouteLine;

import java.util.List;

/**
 * Shows a biking route: start and terminal markers and the route line.
 */
public class BikingRouteOverlay extends OverlayManager {

    private BikingRouteLine mRouteLine;

    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public void setData(RouteLine routeLine) {
        // Any RouteLine other than a biking route fails this cast.
        mRouteLine = (BikingRouteLine) routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        // Before setData the route is null, so this gives an empty list.
        return getRouteOverlayOptions(mRouteLine);
    }
}
