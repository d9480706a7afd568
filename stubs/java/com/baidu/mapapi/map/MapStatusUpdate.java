package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK camera change: either a (partial) status or bounds to fit.
 */
public class MapStatusUpdate {

    final MapStatus status;
    final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /**
     * The status after applying this update to the current one. Bounds give their centre and the
     * largest zoom level (3..21, each level halving the span) that still shows the whole box.
     */
    MapStatus applyTo(MapStatus current) {
        if (bounds != null) {
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            float zoom = 21;
            if (span > 0) {
                zoom = (float) Math.floor(Math.log(360.0 / span) / Math.log(2));
                zoom = Math.max(3, Math.min(21, zoom));
            }
            return new MapStatus(bounds.getCenter(), zoom);
        }
        return new MapStatus(status.target != null ? status.target : current.target,
                Float.isNaN(status.zoom) ? current.zoom : status.zoom);
    }
}
