package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK biking route search result.
 */
public class BikingRouteResult extends SearchResult {

    private List<BikingRouteLine> routeLines;

    BikingRouteResult(ERRORNO error, List<BikingRouteLine> routeLines) {
        this.error = error;
        this.routeLines = routeLines;
    }

    /**
     * Null when the search failed.
     */
    public List<BikingRouteLine> getRouteLines() {
        return routeLines;
    }
}
