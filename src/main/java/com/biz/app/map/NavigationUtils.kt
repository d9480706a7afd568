/*
 * Opens navigation from a start or end point, either in an external map app or in the app's own
 * guide screens. The Baidu and Gaode methods build a VIEW intent from an app URI scheme and start
 * it. If starting fails, for example because no installed app handles the scheme, they show a
 * toast and open the map app's store page instead. An unknown navType in either method starts
 * nothing. The custom methods start BikeGuideActivity or WalkGuideActivity with both points as
 * extras.
 */
package com.biz.app.map

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter
import com.biz.app.ui.guide.BikeGuideActivity
import com.biz.app.ui.guide.WalkGuideActivity
import com.biz.util.ToastUtils

class NavigationUtils {

    companion object {
        /**
         * Each call returns a new instance; the class keeps no state between calls.
         */
        fun create(): NavigationUtils {
            return NavigationUtils()
        }
    }

    /**
     * 跳转百度导航
     *
     * @param cxt
     * @param navType 导航方式：0骑行，1步行，2导航
     */
    fun toBaiDuNavigation(cxt: Context, navType: Int, start: LatLng, end: LatLng) {
        // Modes 0 (bike) and 1 (walk) send both origin and destination, while mode 2 sends only
        // the end point as location.
        when (navType) {
            0 -> {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    // Coordinates are declared as bd09ll, so start and end must already be Baidu
                    // BD09LL points.
                    val uri: Uri =
                        Uri.parse(
                            "baidumap://map/bikenavi?origin=" + start.latitude + ",+" + start.longitude + "" +
                                "&destination=" + end.latitude + "," + end.longitude + "" +
                                "&coord_type=bd09ll" +
                                "&src=andr.baidu.openAPIdemo"
                        )
                    intent.data = uri
                    cxt.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showShort(cxt, "请检查是否安装百度导航App。")
                    // The store intent sits outside the try block, so a failure to open it is not
                    // caught here.
                    val uri = Uri.parse("market://details?id=com.baidu.BaiduMap")
                    cxt.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
            1 -> {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val uri: Uri =
                        Uri.parse(
                            "baidumap://map/walknavi?origin=" + start.latitude + ",+" + start.longitude + "" +
                                "&destination=" + end.latitude + "," + end.longitude + "" +
                                "&coord_type=bd09ll" +
                                "&src=andr.baidu.openAPIdemo"
                        )
                    intent.data = uri
                    cxt.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showShort(cxt, "请检查是否安装百度导航App。")
                    val uri = Uri.parse("market://details?id=com.baidu.BaiduMap")
                    cxt.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
            2 -> {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val uri: Uri =
                        Uri.parse(
                            "baidumap://map/navi?location=" + end.latitude + ",+" + end.longitude + "" +
                                "&coord_type=bd09ll" +
                                "&src=andr.baidu.openAPIdemo"
                        )
                    intent.data = uri
                    cxt.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showShort(cxt, "请检查是否安装百度导航App。")
                    val uri = Uri.parse("market://details?id=com.baidu.BaiduMap")
                    cxt.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
        }
    }

    /**
     * 跳转高德导航
     *
     * @param cxt
     * @param navType 导航方式：0、1骑行，2导航
     */
    fun toGaodeNavigation(cxt: Context, navType: Int, end: LatLng) {
        // One try block covers the conversion and all three modes, so a failure in any of them
        // leads to the same store-page fallback.
        try {
            // Converts the end point from BD09LL using Baidu's converter, because these Gaode URIs
            // take plain lat/lon with dev=0.
            val coordinateConverter = CoordinateConverter()
                .from(CoordinateConverter.CoordType.BD09LL) //BD09LL
                .coord(end)
            val gcj02: LatLng? = coordinateConverter.convert()
            // If convert() returns null, the ?. calls put the text null into lat and lon. The
            // bicycle and walk strings are identical, so modes 0 and 1 both open ride navigation.
            val GAODE_BICYCLE_ROUTE =
                "amapuri://openFeature?featureName=OnRideNavi&rideType=elebike&sourceApplication=1919TMS&lat=" + gcj02?.latitude + "&lon=" + gcj02?.longitude + "&dev=0"
            val GAODE_WALK_ROUTE =
                "amapuri://openFeature?featureName=OnRideNavi&rideType=elebike&sourceApplication=1919TMS&lat=" + gcj02?.latitude + "&lon=" + gcj02?.longitude + "&dev=0"
            val GAODE_MAP =
                "androidamap://navi?sourceApplication=1919TMS&lat=" + gcj02?.latitude + "&lon=" + gcj02?.longitude + "&dev=0" + "&style=0"

            when (navType) {
                0 -> {
                    cxt.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GAODE_BICYCLE_ROUTE)))
                }
                1 -> {
                    cxt.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GAODE_WALK_ROUTE)))
                }
                2 -> {
                    cxt.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GAODE_MAP)))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(cxt, "请检查是否安装高德导航App。")
            val uri = Uri.parse("market://details?id=com.autonavi.minimap")
            cxt.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }


    /**
     * 自带单车导航
     *
     * @param cxt
     */
    fun toCustomBikeNavigation(cxt: Context, start: LatLng, end: LatLng) {
        // The LatLng points go into the intent under the keys start and end.
        val intent = Intent(cxt, BikeGuideActivity::class.java)
        intent.putExtra("start", start)
        intent.putExtra("end", end)
        cxt.startActivity(intent)
    }


    /**
     * 自带步行导航
     *
     * @param cxt
     */
    fun toCustomWalkNavigation(cxt: Context, start: LatLng, end: LatLng) {
        // Same as the bike method, but it starts WalkGuideActivity.
        val intent = Intent(cxt, WalkGuideActivity::class.java)
        intent.putExtra("start", start)
        intent.putExtra("end", end)
        cxt.startActivity(intent)
    }

}
