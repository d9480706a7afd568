/*
 * RoutePlanSearch calls only the walking, biking and driving callbacks.
 */
package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu search SDK route result callback.
 */
public interface OnGetRoutePlanResultListener {

    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetMassTransitRouteResult(MassTransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);

    void onGetIndoorRouteResult(IndoorRouteResult result);

    void onGetBikingRouteResult(BikingRouteResult result);
}
