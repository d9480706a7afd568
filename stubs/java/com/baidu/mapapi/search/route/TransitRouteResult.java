package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK Transit route result; the stand-in never plans such routes.
 */
public class TransitRouteResult extends SearchResult {
}
