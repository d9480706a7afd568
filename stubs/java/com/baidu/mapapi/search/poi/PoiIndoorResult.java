package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK indoor place result; the stand-in runs no indoor searches.
 */
public class PoiIndoorResult extends SearchResult {
}
