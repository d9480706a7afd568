package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK place search. It has no place data: an in-city search answers
 * with one place named by the keyword, in the requested city, at the search centre (the position
 * of the settings stub.location.lat / stub.location.lon, default 30.5728, 104.0668). An empty
 * keyword, or the setting stub.poi.fail=true, gives RESULT_NOT_FOUND. The result reaches the
 * listener on the main thread; nothing is delivered after destroy().
 */
public class PoiSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed) return false;
        final PoiResult result;
        if (TextUtils.isEmpty(option.keyword) || Boolean.parseBoolean(System.getProperty("stub.poi.fail", "false"))) {
            result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            PoiInfo info = new PoiInfo();
            info.name = option.keyword;
            info.city = option.city;
            info.address = (option.city == null ? "" : option.city) + option.keyword;
            info.location = new LatLng(Double.parseDouble(System.getProperty("stub.location.lat", "30.5728")),
                    Double.parseDouble(System.getProperty("stub.location.lon", "104.0668")));
            List<PoiInfo> list = new ArrayList<>();
            list.add(info);
            result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, list);
        }
        mainHandler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
