package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK walking route search result.
 */
public class WalkingRouteResult extends SearchResult {

    private List<WalkingRouteLine> routeLines;

    WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines) {
        this.error = error;
        this.routeLines = routeLines;
    }

    /**
     * Null when the search failed.
     */
    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
