/*
 * Each driving step keeps only its points, distance and duration, without instructions.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK driving route.
 */
public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    DrivingRouteLine(RouteNode starting, RouteNode terminal, List<DrivingStep> steps, int distance, int duration) {
        super(starting, terminal, steps, distance, duration);
    }

    public static class DrivingStep extends RouteStep {

        DrivingStep(List<LatLng> wayPoints, int distance, int duration) {
            this.mWayPoints = wayPoints;
            this.distance = distance;
            this.duration = duration;
        }
    }
}
