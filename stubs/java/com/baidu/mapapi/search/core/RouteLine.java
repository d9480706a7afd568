/*
 * Values are fixed at construction and returned as given; the step list is not copied.
 */
package com.baidu.mapapi.search.core;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK planned route: end points, steps, length (m) and time (s).
 */
public class RouteLine<T extends RouteStep> {

    private RouteNode starting;
    private RouteNode terminal;
    private List<T> steps;
    private int distance;
    private int duration;

    protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps, int distance, int duration) {
        this.starting = starting;
        this.terminal = terminal;
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
