/*
 * Each search builds its result at once on the calling thread and only posts the listener call, so
 * the destroyed flag and listener are read again when the post runs.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK route planner. Each search builds a straight route between
 * the two given nodes: one step through both points, the great-circle distance, and a duration at
 * a plain speed (walk 1.3 m/s, bike 4 m/s, drive 10 m/s). The result reaches the listener on the
 * main thread. A node without a location, or the setting stub.route.fail=true, gives
 * RESULT_NOT_FOUND. Nothing is delivered after destroy().
 */
public class RoutePlanSearch {

    private static final double WALK_SPEED = 1.3;
    /** Also the riding speed of the route-matrix stand-in (stubs.backend.RouteMatrix). */
    public static final double BIKE_SPEED = 4.0;
    private static final double DRIVE_SPEED = 10.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed) return false;
        LatLng[] ends = ends(option.from, option.to);
        final WalkingRouteResult result;
        if (ends == null) {
            result = new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            int distance = distance(ends);
            // Both values are truncated to whole units: 1000.7 m gives 1000, and 1000 / 1.3 =
            // 769.2 gives 769 s.
            int duration = (int) (distance / WALK_SPEED);
            WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(Arrays.asList(ends), distance, duration);
            result = new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                    new WalkingRouteLine(RouteNode.location(ends[0]), RouteNode.location(ends[1]),
                            new ArrayList<>(Collections.singletonList(step)), distance, duration)));
        }
        deliver(() -> listener.onGetWalkingRouteResult(result));
        return true;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        if (destroyed) return false;
        LatLng[] ends = ends(option.from, option.to);
        final BikingRouteResult result;
        if (ends == null) {
            result = new BikingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            int distance = distance(ends);
            int duration = (int) (distance / BIKE_SPEED);
            BikingRouteLine.BikingStep step = new BikingRouteLine.BikingStep(Arrays.asList(ends), distance, duration);
            result = new BikingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                    new BikingRouteLine(RouteNode.location(ends[0]), RouteNode.location(ends[1]),
                            new ArrayList<>(Collections.singletonList(step)), distance, duration)));
        }
        deliver(() -> listener.onGetBikingRouteResult(result));
        return true;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed) return false;
        LatLng[] ends = ends(option.from, option.to);
        final DrivingRouteResult result;
        if (ends == null) {
            result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            int distance = distance(ends);
            int duration = (int) (distance / DRIVE_SPEED);
            DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(Arrays.asList(ends), distance, duration);
            result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                    new DrivingRouteLine(RouteNode.location(ends[0]), RouteNode.location(ends[1]),
                            new ArrayList<>(Collections.singletonList(step)), distance, duration)));
        }
        deliver(() -> listener.onGetDrivingRouteResult(result));
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /**
     * The two points, or null when the route cannot be planned.
     */
    private static LatLng[] ends(PlanNode from, PlanNode to) {
        if (Boolean.parseBoolean(System.getProperty("stub.route.fail", "false"))) {
            return null;
        }
        if (from == null || to == null || from.getLocation() == null || to.getLocation() == null) {
            return null;
        }
        return new LatLng[]{from.getLocation(), to.getLocation()};
    }

    private static int distance(LatLng[] ends) {
        return (int) DistanceUtil.getDistance(ends[0], ends[1]);
    }

    /**
     * The listener is read when the post runs, so one set after the search still gets the result,
     * and destroy before that drops it.
     */
    private void deliver(Runnable call) {
        mainHandler.post(() -> {
            if (!destroyed && listener != null) {
                call.run();
            }
        });
    }
}
