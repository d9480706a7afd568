/*
 * Shows numbered delivery markers joined leg by leg from the user's position, plus a
 * current-position marker, and tracks which delivery marker is selected. setData(List) supplies
 * the orders before getOverlayOptions builds the options. Each delivery marker carries its
 * zero-based index and its order in extra info. markerClick uses that extra info and the inherited
 * overlay list to pick out delivery markers: it swaps in the selected icon, restores the previous
 * one and reports the index through OnMarkerListener. A marker with extra info that is outside
 * that list gets a text info window instead.
 */
package com.biz.app.map.overlayutil;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.order.OrderTrackLogicManager;
import com.biz.util.Lists;
import com.biz.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeliveryBikingRouteOverlayNew extends OverlayManager {

    private Context mContext;

    private IconViewHolder mSelectIconViewHolder;

    List< OrderDetailInfo> orderList;

    List<BikingRouteLine> routeLines;

    /**
     * Replaces the order list outright; call it before getOverlayOptions, which reads it.
     */
    public void setData(List<OrderDetailInfo> orderDetails){
        orderList = orderDetails;
    }

    /**
     * 当前位置覆盖物view
     */
    private View tmsView;
    /**
     * 配送点覆盖物
     */
    private IconViewHolder mIconViewHolder;

    /**
     * 当前线路
     */
    private BikingRouteLine mRouteLine = null;

    /**
     * 构造函数
     *
     * @param baiduMap 该类所用的 BaiduMap 对象
     */
    public DeliveryBikingRouteOverlayNew(Context context, BaiduMap baiduMap) {
        super(baiduMap);
        mContext = context;
        tmsView = View.inflate(mContext, R.layout.item_poi_tms_notice, null);

        // Normal and selected icons come from separate layouts, each wrapped in its own holder and
        // reused for every marker.
        View selectViewIcon = View.inflate(mContext, R.layout.item_poi_tms_notice_new, null);
        View viewIcon = View.inflate(mContext, R.layout.item_poi_notice_new, null);
        mIconViewHolder = new IconViewHolder(viewIcon);
        mSelectIconViewHolder = new IconViewHolder(selectViewIcon);
    }

    @Override
    public void setData(RouteLine routeLine) {
        super.setData(routeLine);
        // Any RouteLine that is not a BikingRouteLine fails this cast; each call appends another
        // line.
        mRouteLine = (BikingRouteLine) routeLine;
        if(null==routeLines){
            routeLines=new ArrayList<>();
        }
        routeLines.add(mRouteLine);
    }


    /**
     * 最后一次点击的标记点
     */
    private Marker lastMarker;
    /**
     * 最后一次点击的标记点被选中前的图标
     */
    private BitmapDescriptor lastBitmapDescriptor;

    /**
     * 获取配送点、路线及当前位置的覆盖物
     *
     * @return OverlayOptions
     */
    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        // Each order adds its marker and then the leg line ending at it. Legs start at the user's
        // position and chain from order to order, so orders A and B give user→A and A→B. The
        // current-position marker goes last.
        List<OverlayOptions> markerOptions = Lists.newArrayList();
        if (orderList != null) {
            LatLng lastLatlng = new LatLng(UserModel.getInstance().getUserLat(), UserModel.getInstance().getUserLon());
            for (int i = 0; i < orderList.size(); i++) {
                OrderDetailInfo orderDetailInfo = orderList.get(i);
                // The number is set on the shared view right before its bitmap is taken, so each
                // marker shows i + 1.
                mIconViewHolder.tv_num.setText(String.valueOf(i + 1));
                Bundle extra=new Bundle();
                // markerClick reads back the zero-based "index", and "KEY_INFO" holds the order
                // itself. Having extra info is also what lets getMarkerOverlayList count this as a
                // delivery marker.
                extra.putInt("index",i);
                extra.putParcelable("KEY_INFO",orderDetailInfo);
                // Anchor 0.5, 0.9 places the point at the icon's horizontal center, 90% of the way
                // down.
                markerOptions.add((new MarkerOptions().extraInfo(extra)
                        .position(new LatLng(orderDetailInfo.getReceiverAddrLat(), orderList.get(i).getReceiverAddrLng()))   //点的位置
                        .anchor(0.5f, 0.9f)
                        .icon(BitmapDescriptorFactory.fromView(mIconViewHolder.view))
                        .zIndex(10)));
                LatLng latLng = new LatLng(orderDetailInfo.getReceiverAddrLat(), orderDetailInfo.getReceiverAddrLng());
                markerOptions.addAll(OrderTrackLogicManager.getInstance().lineOverlay(mContext, lastLatlng, latLng));
                lastLatlng = latLng;
            }
        }


        // No extra info is set, so this marker is left out of getMarkerOverlayList and markerClick
        // returns false for it.
        markerOptions.add((new MarkerOptions()
                .position(new LatLng(UserModel.getInstance().getUserLat(), UserModel.getInstance().getUserLon()))   //点的位置
                .icon(BitmapDescriptorFactory.fromView(tmsView))
                .anchor(0.5f, 0.9f)
                .zIndex(10)));
        return markerOptions;
    }

    /**
     * 标记点点击处理
     *
     * @return 是否处理了该点击事件
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Clicks coming from the map always notify the listener.
        return markerClick(marker,true);
    }

    private OnMarkerListener mOnMarkerListener;

    public void setOnMarkerListener(OnMarkerListener onMarkerListener){
        this.mOnMarkerListener = onMarkerListener;
    }

    public void onLocationMarkerClick(Marker marker){
        // Shows the marker's title in a padded, translucent white text bubble at the marker's
        // position, with a y offset of -120 and no click handler.
        TextView textView = new TextView(mContext); //构造一个TextView
        textView.setText(marker.getTitle()); //设置TextView上显示的文字
        textView.setBackgroundResource(R.color.color_white_transparent_85); // 设置气泡背景
        textView.setPadding(Utils.dip2px(16), Utils.dip2px(8), Utils.dip2px(16), Utils.dip2px(8));

        InfoWindow infoWindow  = new InfoWindow(BitmapDescriptorFactory.fromView(textView), marker.getPosition(), -120, null);

        mBaiduMap.showInfoWindow(infoWindow);
    }

    public boolean markerClick(Overlay overlay, boolean isNotify){
        // Overlays without extra info are rejected first. As a result, a marker with extra info
        // that is absent from the delivery list is the only case that opens an info window.
        if(null==overlay||null==overlay.getExtraInfo()){
            return false;
        }else{
            if(overlay instanceof Marker){
                Marker marker = (Marker) overlay;
                if(!getMarkerOverlayList().contains(marker)){
                    onLocationMarkerClick(marker);
                    return false;
                }else{
                    // The old icon is restored before this marker's icon is read. Clicking the
                    // selected marker again therefore saves its normal icon rather than the
                    // selected one.
                    if (lastMarker != null && lastBitmapDescriptor != null) {
                        this.lastMarker.setIcon(lastBitmapDescriptor);
                    }
                    lastBitmapDescriptor = marker.getIcon();
                    int index = marker.getExtraInfo().getInt("index");
                    mSelectIconViewHolder.tv_num.setText(String.valueOf(index + 1));
                    // The selected layout shows the same one-based number as the normal icon.
                    marker.setIcon(BitmapDescriptorFactory.fromView(mSelectIconViewHolder.view));
                    lastMarker = marker;
                    // Raised above other overlays so the selected icon is not covered.
                    marker.setToTop();
                    // Passing isNotify as false lets code select a marker without calling the
                    // listener back.
                    if(null!=mOnMarkerListener&&isNotify){
                        mOnMarkerListener.onMarker(index);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    public interface OnMarkerListener {
        /**
         * Receives the zero-based "index" stored in the marker's extra info.
         */
        void onMarker(int index);
    }


    public void setMapSpecificLocation(Overlay overlay){
        // Null and non-marker overlays are ignored; the new status sets only the target.
        if(null!=overlay&&overlay instanceof Marker){
            Marker marker = (Marker) overlay;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(marker.getPosition());
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    public List<Overlay> getOverlayList() {
        // Creates the inherited list on first use so callers never receive null.
        if(null==mOverlayList){
            mOverlayList = Lists.newArrayList();
        }
        return mOverlayList;
    }

    //获取全部标点覆盖物
    public List<Overlay> getMarkerOverlayList() {
        // Builds a fresh list on each call from Markers that carry extra info. The delivery
        // markers built here qualify and the current-position marker does not.
        List<Overlay> overlayList =Lists.newArrayList();
        List<Overlay> allList = getOverlayList();
        for (Overlay overlay :
                allList) {
            if (overlay instanceof Marker && overlay.getExtraInfo()!=null) {
                overlayList.add(overlay);
            }
        }
        return overlayList;
    }

    @Override
    public boolean onPolylineClick(Polyline marker) {
        return false;
    }

    public class IconViewHolder {
        /**
         * One holder wraps the normal icon layout and another the selected one; tv_num shows the
         * marker's number.
         */
        View view;
        //点标图
        AppCompatImageView icon;
        //序号
        AppCompatTextView tv_num;


        IconViewHolder(final View view) {
            this.view = view;
            icon = view.findViewById(R.id.icon);
            tv_num = view.findViewById(R.id.tv_num);

        }

    }
}
