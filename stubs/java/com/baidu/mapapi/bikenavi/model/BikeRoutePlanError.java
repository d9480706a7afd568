package com.baidu.mapapi.bikenavi.model;

/**
 * Stand-in for the Baidu bike navigation SDK route-plan error.
 */
public enum BikeRoutePlanError {
    PARAM_ERROR,
    DISTANCE_LESS_THAN_30M
}
