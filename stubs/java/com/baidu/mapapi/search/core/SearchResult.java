package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK result base: the error code of a search.
 */
public class SearchResult {

    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_ROURE_ADDR
    }
}
