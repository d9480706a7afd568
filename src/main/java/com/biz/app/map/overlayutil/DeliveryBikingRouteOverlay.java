/*
 * Draws a courier's delivery map: one numbered marker per order, a dotted line over the stored
 * biking routes, and a marker at the user's current position. Route lines are collected through
 * setData in call order. getOverlayOptions turns the order list and those lines into marker and
 * polyline options. getDelieryPointOptions returns the same markers without the line.
 * getDeliveries pairs each order with the route at the same index, and marker clicks are matched
 * against the inherited overlay list before reaching onRouteNodeClick.
 */
package com.biz.app.map.overlayutil;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.DeliverieEntity;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.util.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示骑行线路结果的Overlay
 */
public class DeliveryBikingRouteOverlay extends OverlayManager {

    private Context mContext;
    /**
     * Order list given to the constructor; its order sets the marker numbers (the first order
     * shows 1) and the route pairing in getDeliveries. A null list yields no delivery markers.
     */
    List< OrderDetailInfo> orderList;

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
    public DeliveryBikingRouteOverlay(Context context,BaiduMap baiduMap,List<OrderDetailInfo> orderDetails) {
        super(baiduMap);
        mContext = context;
        orderList = orderDetails;
        // Both views are inflated once and reused for every marker; each marker's icon is a bitmap
        // taken from the view right after its text is set.
        tmsView = View.inflate(mContext, R.layout.item_poi_tms_notice, null);
        View viewIcon = View.inflate(mContext, R.layout.item_poi_notice, null);
        mIconViewHolder = new IconViewHolder(viewIcon);
    }

    @Override
    public void setData(RouteLine routeLine) {
        super.setData(routeLine);
        // Only BikingRouteLine values are accepted; any other RouteLine subtype fails this cast.
        // Every call appends, so passing the same line twice stores it twice and draws it twice.
        mRouteLine = (BikingRouteLine) routeLine;
        if(null==routeLines){
            routeLines=new ArrayList<>();
        }
        routeLines.add(mRouteLine);
    }

    /**
     * 获取配送点的覆盖物
     * @return
     */
    public List<OverlayOptions> getDelieryPointOptions(){
        // Builds the same delivery and current-position markers as getOverlayOptions but no route
        // polyline. With a null order list only the current-position marker is returned.
        List<OverlayOptions> markerOptions = new ArrayList<>();
        if (orderList != null) {

            for (int i = 0; i < orderList.size(); i++) {
                OrderDetailInfo orderDetailInfo = orderList.get(i);
                String delive;
                // Priority 1 gets the immediate-delivery label; every other value, including 0,
                // gets the normal label.
                if(orderDetailInfo.deliveryPriority == 1){
                    delive = "立即送";
                }else{
                    delive = "普通送";
                }
                String orderCode = orderDetailInfo.orderCode;
                // Codes longer than six characters are cut to their last four, so "ABC12345" with
                // priority 1 becomes "**2345(立即送)". Codes of six characters or fewer are kept
                // whole after the "**".
                if (!TextUtils.isEmpty(orderCode) && orderCode.length() > 6) {
                    orderCode = "**" + orderCode.substring(orderCode.length() - 4, orderCode.length()) + "("+delive+")";
                } else {
                    orderCode = "**" + orderCode+"("+delive+")";
                }
                // The shared view is updated before the icon is built, so each marker's bitmap
                // carries this order's code and its one-based position i + 1.
                mIconViewHolder.content.setText(orderCode);
                mIconViewHolder.index.setText(String.valueOf(i + 1));


                // getStartMarker returns null here, so the icon comes from the view unless a
                // subclass returns a fixed bitmap.
                markerOptions.add((new MarkerOptions()
                        .position(new LatLng(orderDetailInfo.getReceiverAddrLat(), orderList.get(i).getReceiverAddrLng()))   //点的位置
                        .icon(getStartMarker() != null ? getStartMarker() : BitmapDescriptorFactory.fromView(mIconViewHolder.view))
                        .zIndex(10)));

            }
        }




        // The current-position marker is appended after all delivery markers, using the user's
        // coordinates read at this call.
        markerOptions.add((new MarkerOptions()
                .position(new LatLng(UserModel.getInstance().getUserLat(), UserModel.getInstance().getUserLon()))   //点的位置
                .icon(BitmapDescriptorFactory.fromView(tmsView))
                .zIndex(10)));
        return markerOptions;
    }
    /**
     * 获取配送点、路线及当前位置的覆盖物
     *
     * @return OverlayOptions
     */
    @Override
    public final List<OverlayOptions> getOverlayOptions() {

        // Output order is delivery markers, then one polyline over every stored route, then the
        // current-position marker.
        List<OverlayOptions> markerOptions = new ArrayList<>();
        if (orderList != null) {

            for (int i = 0; i < orderList.size(); i++) {
                OrderDetailInfo orderDetailInfo = orderList.get(i);
                String delive;
                if(orderDetailInfo.deliveryPriority == 1){
                    delive = "立即送";
                }else{
                    delive = "普通送";
                }
                String orderCode = orderDetailInfo.orderCode;
                if (!TextUtils.isEmpty(orderCode) && orderCode.length() > 6) {
                    orderCode = "**" + orderCode.substring(orderCode.length() - 4, orderCode.length()) + "("+delive+")";
                } else {
                    orderCode = "**" + orderCode+"("+delive+")";
                }
                mIconViewHolder.content.setText(orderCode);
                mIconViewHolder.index.setText(String.valueOf(i + 1));

                markerOptions.add((new MarkerOptions()
                        .position(new LatLng(orderDetailInfo.getReceiverAddrLat(), orderList.get(i).getReceiverAddrLng()))   //点的位置
                        .icon(getStartMarker() != null ? getStartMarker() : BitmapDescriptorFactory.fromView(mIconViewHolder.view))
                        .zIndex(10)));

            }
        }

        List<LatLng> latLngList = new ArrayList<>();
        // All route lines feed one point list, so the drawn line runs straight from the end of one
        // route to the start of the next.
        for (int i = 0; i < routeLines.size(); i++) {
            BikingRouteLine routeLine = routeLines.get(i);
            List<BikingRouteLine.BikingStep> allStep = routeLine.getAllStep();
            // A route without steps falls back to its start and end nodes, giving a two-point
            // segment, or fewer points if a node is missing.
            if (allStep == null || allStep.size() <= 0) {
                if(null!=routeLine.getStarting()){
                    latLngList.add(routeLine.getStarting().getLocation());
                }
                if(null!=routeLine.getTerminal()){
                    latLngList.add(routeLine.getTerminal().getLocation());
                }
            } else {
                LatLng last = null;
                for (int j = 0; j < allStep.size(); j++) {
                    BikingRouteLine.BikingStep bikingStep = allStep.get(j);
                    // Null steps and steps with no waypoint list are skipped without breaking the
                    // chain; last still holds the previous usable step's final point.
                    if (bikingStep == null) {
                        continue;
                    }
                    List<LatLng> latList = bikingStep.getWayPoints();
                    if (latList == null) {
                        continue;
                    }
                    // Re-adding the previous step's last point repeats the joint, so steps [A,B]
                    // and [C,D] give A, B, B, C, D.
                    if (last != null) {
                        latLngList.add(last);
                    }
                    latLngList.addAll(latList);

                    last = latList.get(latList.size() - 1);
                }
            }
        }

        // A single texture is supplied and index 0 selects it; the dotted style, color 0xAAFF0000
        // and width 15 are set on the same options.
        List<BitmapDescriptor> customTextureList = Lists.newArrayList();
        customTextureList.add(BitmapDescriptorFactory.fromAsset("icon_poi_line_.png"));

        List<Integer> colorsValues = Lists.newArrayList();
        colorsValues.add(0);

        markerOptions.add(new PolylineOptions().customTextureList(customTextureList).textureIndex(colorsValues).dottedLine(true).color(0xAAFF0000).width(15).points(latLngList));


        markerOptions.add((new MarkerOptions()
                .position(new LatLng(UserModel.getInstance().getUserLat(), UserModel.getInstance().getUserLon()))   //点的位置
                .icon(BitmapDescriptorFactory.fromView(tmsView))
                .zIndex(10)));
        return markerOptions;
    }

    public int getLineColor() {
        return 0;
    }

    /**
     * Null makes every delivery marker use the icon rendered from the view; a subclass can return
     * a bitmap to replace them all.
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }


    public BitmapDescriptor getTerminalMarker() {
        return null;
    }


    /**
     * Only logs when step i of the latest route exists, then returns false. Here i is the "index"
     * value from a marker's extra info.
     */
    public boolean onRouteNodeClick(int i) {
        if (mRouteLine.getAllStep() != null && mRouteLine.getAllStep().get(i) != null) {
            Log.i("baidumapsdk", "BikingRouteOverlay onRouteNodeClick");
        }
        return false;
    }

    /**
     * 标记点点击处理
     *
     * @return 是否处理了该点击事件
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Scans the inherited overlay list for the clicked marker, and only a match with extra
        // info reaches onRouteNodeClick. The markers built here set no extra info, so their clicks
        // stop at this check. Returns true for every click, including unmatched ones.
        for (Overlay mMarker : mOverlayList) {
            if (mMarker instanceof Marker) {
                if (mMarker.equals(marker)) {

                    if (marker.getExtraInfo() != null) {
                        onRouteNodeClick(marker.getExtraInfo().getInt("index"));
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPolylineClick(Polyline marker) {
        return false;
    }

    /**
     * Builds one entity per order, in list order; a null list gives an empty result.
     */
    public List<DeliverieEntity> getDeliveries(List<OrderDetailInfo> list){
        List<DeliverieEntity> deliveries=new ArrayList<>();
        if(list==null){
            return deliveries;
        }
        for (int i=0;i<list.size();i++){
            OrderDetailInfo detailInfo=list.get(i);
            DeliverieEntity deliverie=new DeliverieEntity();
            deliverie.deliveryCode=detailInfo.deliveryCode;
            // Only indexes that fall inside routeLines get duration and distance. All other
            // entries keep the entity's defaults.
            if(null!=routeLines&&i<routeLines.size()){
                BikingRouteLine routeLine=routeLines.get(i);
                // Route i's duration and distance are copied exactly as the route reports them.
                deliverie.scheduledArrivalTime=routeLine.getDuration();
                deliverie.distance=routeLine.getDistance();
            }
            deliveries.add(deliverie);
        }
        return deliveries;
    }

    /**
     * Filled only by setData, in call order, so route i is the i-th line passed in;
     * getOverlayOptions and getDeliveries read it.
     */
    List<BikingRouteLine> routeLines;

    /**
     * 配送点图标视图
     */
    public class IconViewHolder {
        /**
         * Holds the delivery-point layout's child views so labels can be set without repeated
         * lookups; a single instance serves every marker.
         */
        View view;
        AppCompatImageView icon;
        AppCompatTextView content;
        AppCompatTextView index;

        IconViewHolder(final View view) {
            this.view = view;
            icon = view.findViewById(R.id.icon);
            content = view.findViewById(R.id.content);
            index = view.findViewById(R.id.index);
        }
    }
}
