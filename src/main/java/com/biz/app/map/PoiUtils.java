/*
 * Creates a Baidu PoiSearch and a RoutePlanSearch together when constructed. Each query method
 * first registers the given listener and then starts a search; the result comes back through that
 * listener. The destroy method releases both search objects, so the instance cannot be used after
 * it.
 */
package com.biz.app.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;

/**
 * POI搜索封装
 */

public class PoiUtils {
    private PoiSearch mPoiSearch;
    private RoutePlanSearch mRoutePlanSearch;


    public PoiUtils() {
        initPoi();
    }

    private void initPoi() {
        mPoiSearch = PoiSearch.newInstance();
        mRoutePlanSearch = RoutePlanSearch.newInstance();
    }

    public void setPoiKey(String location, String city, OnGetPoiSearchResultListener onGetPoiSearchResultListener) {
        // Each call replaces the listener, so only the latest caller receives results.
        mPoiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
        // Searches by keyword within the given city and asks only for the first page, since
        // pageNum is 0.
        mPoiSearch.searchInCity((new PoiCitySearchOption())
                .keyword(location) // 必填
                .city(city)
                .pageNum(0));
    }


    /**
     * 驾车路线规划
     *
     * @param start 起点
     * @param end   终点
     */
    public void RoutePlanSearch(LatLng start, LatLng end, OnGetRoutePlanResultListener onGetRoutePlanResultListener) {
        // Plans a driving route between two raw coordinates, each wrapped as a plan node.
        PlanNode stNode = PlanNode.withLocation(start);
        PlanNode enNode = PlanNode.withLocation(end);
        mRoutePlanSearch.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
        mRoutePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                .from(stNode)
                .to(enNode));
    }

    public void destroy() {
        mPoiSearch.destroy();
        mRoutePlanSearch.destroy();
    }

}
