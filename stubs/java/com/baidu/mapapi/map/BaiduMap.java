package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu map SDK map controller. Nothing is drawn and nothing is tapped: the
 * overlays and the camera status are kept so that their state can be read. The app adds overlays
 * from worker threads while the main thread reads them, so the overlay list is thread-safe.
 */
public class BaiduMap {

    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12);

    BaiduMap() {
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /**
     * Removes every overlay.
     */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
    }

    /**
     * The overlays on the map, in the order they were added.
     */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }
}
