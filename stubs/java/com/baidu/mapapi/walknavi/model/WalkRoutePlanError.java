package com.baidu.mapapi.walknavi.model;

/**
 * Stand-in for the Baidu walk navigation SDK route-plan error.
 */
public enum WalkRoutePlanError {
    PARAM_ERROR,
    DISTANCE_LESS_THAN_30M
}
