/*
 * Computes distances between two longitude/latitude points given in degrees. getDistance applies
 * the haversine formula on a sphere of EARTH_RADIUS and returns metres as a number.
 * getShortDistance uses a flat east-west/north-south approximation and getLongDistance the
 * spherical law of cosines; both use DEF_R and pass their metre value to trans for text with a
 * metre or kilometre unit.
 */
package com.biz.app.ui.order;

import java.text.DecimalFormat;

/**
 *  计算两点之间的距离
 *
 */
public class LocationDistanceUtil {

    private static final double EARTH_RADIUS = 6378137.0;//赤道半径(单位m)
    private static double DEF_PI = 3.14159265359; // PI
    private static double DEF_2PI = 6.28318530712; // 2*PI
    private static double DEF_PI180 = 0.01745329252; // PI/180.0
    private static double DEF_R = 6370693.5; // radius of earth

    /**
     * 通过经纬度获取距离(单位：米)
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places; for example, 1234.567891 m becomes 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Converts degrees to radians with Math.PI, whereas the two string methods use the rounded
     * DEF_PI180.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }


    /**
     * 计算短距离
     *
     * @param longitude1 经度1
     * @param latitude1  纬度1
     * @param longitude2 经度2
     * @param latitude2  纬度2
     * @return 带单位（米或千米）的距离字符串
     */

    public static String getShortDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        double ew1, ns1, ew2, ns2;
        double dx, dy, dew;
        double distance;
        // 角度转换为弧度
        ew1 = longitude1 * DEF_PI180;
        ns1 = latitude1 * DEF_PI180;
        ew2 = longitude2 * DEF_PI180;
        ns2 = latitude2 * DEF_PI180;
        // 经度差
        dew = ew1 - ew2;
        // 若跨东经和西经180 度，进行调整
        if (dew > DEF_PI)
            dew = DEF_2PI - dew;
        else if (dew < -DEF_PI)
            dew = DEF_2PI + dew;
        // The east-west length uses only the first point's latitude cosine and treats the surface
        // as flat, which holds only over short spans.
        dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
        dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
        // 勾股定理求斜边长
        distance = Math.sqrt(dx * dx + dy * dy);
        return trans(distance);
    }



    /**
     * 计算长距离
     * @param long1 经度1
     * @param lat1 纬度1
     * @param long2 经度2
     * @param lat2 纬度2
     * @return 带单位（米或千米）的距离字符串
     */
    public static String getLongDistance(double long1, double lat1, double long2, double lat2) {
        double temp, distance;
        // 角度转换为弧度
        double ew1, ns1, ew2, ns2;
        ew1 = long1 * DEF_PI180;
        ns1 = lat1 * DEF_PI180;
        ew2 = long2 * DEF_PI180;
        ns2 = lat2 * DEF_PI180;
        // 求大圆劣弧与球心所夹的角(弧度)
        distance = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1)
                * Math.cos(ns2) * Math.cos(ew1 - ew2);
        // 调整到[-1..1]范围内，避免溢出
        if (distance > 1.0)
            distance = 1.0;
        else if (distance < -1.0)
            distance = -1.0;
        // 求大圆劣弧长度
        distance = DEF_R * Math.acos(distance);
        return trans(distance);
    }

    /**
     * 单位转化
     * @param d 单位是米
     * @return 带单位（米或千米）的距离字符串
     */
    private static String trans(double d){
        String unit = "米";
        // From 1000 m upward the value switches to kilometres, and both units get two decimals:
        // 850.456 gives "850.46米" and 2500 gives "2.50千米".
        if (d >= 1000D) {
            d = d / 1000D;
            unit = "千米";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(d) + unit;
    }
}
