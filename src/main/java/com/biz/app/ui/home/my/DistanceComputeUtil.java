/*
 * Builds the request URL for a riding route-matrix query. It uses one start point as the origin
 * and the receiver addresses of a list of orders as destinations, with each point written as
 * latitude then longitude.
 */
package com.biz.app.ui.home.my;

import com.biz.app.model.entity.OrderDetailInfo;

import java.util.List;

public class DistanceComputeUtil {

    private static final String ak = "YOUR_BAIDU_MAP_AK";
    /**
     * Path for riding routes with JSON output and the ak key already appended, so batchDistance
     * only adds the host and the point lists.
     */
    private static final String locationBaseUrl = "/routematrix/v2/riding?output=json&ak=" + ak;

    /**
     * Joins each order's receiver point as "lat,lng", with "|" between points. Two orders give,
     * for example, "31.2,121.4|31.3,121.5", and an empty list gives an empty string.
     */
    public static String getLagLog(List<OrderDetailInfo> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getReceiverAddrLat());
            sb.append(",");
            sb.append(list.get(i).getReceiverAddrLng());
            if (i < list.size() - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    /**
     * A null coordinate is appended as the text "null".
     */
    public static String getStartLagLog(Double lat, Double lng){
        StringBuffer sb = new StringBuffer();
        sb.append(lat);
        sb.append(",");
        sb.append(lng);
        return sb.toString();
    }

    /**
     * Values are appended without URL encoding, origins before destinations. The host is the
     * system property routematrix.host when set.
     */
    public static String batchDistance(String origins,String destinations){
        StringBuffer sb = new StringBuffer(System.getProperty("routematrix.host", "http://api.map.baidu.com") + locationBaseUrl + "&origins=");
        sb.append(origins).append("&destinations=").append(destinations);
        return sb.toString();
    }
}
