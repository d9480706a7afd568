package com.biz.app.map.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the map overlays: keeps an option list, adds it to the map as one group and fits the
 * map to it. Build the option list (setOverlayOptionList) before addToMap.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    protected BaiduMap mBaiduMap;
    /**
     * The overlays added by the last addToMap.
     */
    protected List<Overlay> mOverlayList;
    private List<OverlayOptions> mOverlayOptionList;

    public OverlayManager(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
        this.mOverlayList = new ArrayList<>();
    }

    /**
     * The overlays to show, built from the data set on this manager.
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * Route managers keep the route here; the base ignores it.
     */
    public void setData(RouteLine routeLine) {
    }

    /**
     * Takes the option list from getOverlayOptions, so the data must be set first.
     */
    public void setOverlayOptionList() {
        mOverlayOptionList = getOverlayOptions();
    }

    public void setOverlayOptionList(List<OverlayOptions> overlayOptionList) {
        mOverlayOptionList = overlayOptionList;
    }

    /**
     * Replaces the overlays this manager added before with the stored option list.
     */
    public void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        removeFromMap();
        if (mOverlayOptionList == null) {
            return;
        }
        for (OverlayOptions options : mOverlayOptionList) {
            if (options != null) {
                mOverlayList.add(mBaiduMap.addOverlay(options));
            }
        }
    }

    /**
     * Removes the overlays this manager added.
     */
    public void removeFromMap() {
        if (mOverlayList == null) {
            mOverlayList = new ArrayList<>();
        }
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /**
     * Fits the map to the markers and lines this manager added; nothing happens without any.
     */
    public void zoomToSpan() {
        if (mBaiduMap == null || mOverlayList == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            } else if (overlay instanceof Polyline && ((Polyline) overlay).getPoints() != null) {
                for (LatLng point : ((Polyline) overlay).getPoints()) {
                    builder.include(point);
                }
            }
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    /**
     * Start and terminal markers plus one dotted line through every step's points, the previous
     * step's last point repeated before each step; a route without steps is drawn straight from
     * start to terminal. Used by the route overlays.
     */
    protected static List<OverlayOptions> getRouteOverlayOptions(RouteLine<? extends RouteStep> routeLine) {
        List<OverlayOptions> options = new ArrayList<>();
        if (routeLine == null) {
            return options;
        }
        LatLng start = routeLine.getStarting() != null ? routeLine.getStarting().getLocation() : null;
        LatLng terminal = routeLine.getTerminal() != null ? routeLine.getTerminal().getLocation() : null;

        List<LatLng> points = new ArrayList<>();
        List<? extends RouteStep> steps = routeLine.getAllStep();
        if (steps == null || steps.isEmpty()) {
            if (start != null) points.add(start);
            if (terminal != null) points.add(terminal);
        } else {
            LatLng last = null;
            for (RouteStep step : steps) {
                if (step == null || step.getWayPoints() == null || step.getWayPoints().isEmpty()) {
                    continue;
                }
                if (last != null) {
                    points.add(last);
                }
                points.addAll(step.getWayPoints());
                last = step.getWayPoints().get(step.getWayPoints().size() - 1);
            }
        }
        if (points.size() >= 2) {
            List<BitmapDescriptor> textures = new ArrayList<>();
            textures.add(BitmapDescriptorFactory.fromAsset("icon_poi_line_.png"));
            List<Integer> textureIndex = new ArrayList<>();
            textureIndex.add(0);
            options.add(new PolylineOptions().customTextureList(textures).textureIndex(textureIndex)
                    .dottedLine(true).color(0xAAFF0000).width(15).points(points));
        }
        if (start != null) {
            options.add(new MarkerOptions().position(start)
                    .icon(BitmapDescriptorFactory.fromAssetWithDpi("SDK_Default_Icon_Start.png")).zIndex(10));
        }
        if (terminal != null) {
            options.add(new MarkerOptions().position(terminal)
                    .icon(BitmapDescriptorFactory.fromAssetWithDpi("SDK_Default_Icon_End.png")).zIndex(10));
        }
        return options;
    }
}
