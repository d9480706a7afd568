package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK MassTransit route result; the stand-in never plans such routes.
 */
public class MassTransitRouteResult extends SearchResult {
}
