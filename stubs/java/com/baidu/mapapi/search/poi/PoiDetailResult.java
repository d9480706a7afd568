package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK place detail result; the stand-in runs no detail searches.
 */
public class PoiDetailResult extends SearchResult {
}
