package com.biz.app.ui.home.my;

import com.biz.app.model.entity.OrderDetailInfo;

import java.util.List;

public class DistanceComputeUtil {

    /**
     * Access key appended to every distance request URL.
     */
    private static final String ak = "YOUR_BAIDU_MAP_AK";
    private static final String locationBaseUrl = "/routematrix/v2/riding?output=json&ak=" + ak;

    /**
     * Produces "lat,lng" pairs joined by '|', with no trailing separator. Two orders at
     * (31.2,121.4) and (31.3,121.5) give "31.2,121.4|31.3,121.5". An empty list gives "".
     */
    public static String getLagLog(List<OrderDetailInfo> list) {
        StringBuffer sbTm = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sbTm.append(list.get(i).getReceiverAddrLat());
            sbTm.append(",");
            sbTm.append(list.get(i).getReceiverAddrLng());
            if (i < list.size() - 1) {
                sbTm.append("|");
            }
        }
        return sbTm.toString();
    }

    /**
     * Latitude comes first, matching getLagLog. A null Double is appended as the text "null".
     */
    public static String getStartLagLog(Double lat, Double lng){
        StringBuffer sbTm = new StringBuffer();
        sbTm.append(lat);
        sbTm.append(",");
        sbTm.append(lng);
        return sbTm.toString();
    }

    /**
     * Values are appended without URL encoding, origins before destinations. The host is the
     * system property routematrix.host when set.
     */
    public static String batchDistance(String format,String latlog){
        StringBuffer sbTm = new StringBuffer(System.getProperty("routematrix.host", "http://api.map.baidu.com") + locationBaseUrl + "&origins=");
        sbTm.append(format).append("&destinations=").append(latlog);
        return sbTm.toString();
    }
}
