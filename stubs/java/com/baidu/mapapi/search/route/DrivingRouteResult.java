package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK driving route search result.
 */
public class DrivingRouteResult extends SearchResult {

    private List<DrivingRouteLine> routeLines;

    DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> routeLines) {
        this.error = error;
        this.routeLines = routeLines;
    }

    /**
     * Null when the search failed.
     */
    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
