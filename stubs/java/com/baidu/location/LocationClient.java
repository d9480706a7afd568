package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK client. There is no GPS or network positioning: each fix
 * reports the position of the settings stub.location.lat / stub.location.lon (default 30.5728,
 * 104.0668), with stub.location.city when the options ask for an address. stub.location.fail=true
 * reports a failed fix (type 62, no position). Fixes reach the listeners on the main thread: one right after start() or requestLocation(), then one every
 * scan span (when it is at least 1000 ms) until stop(). The point is taken as already being in
 * the requested coordinate type.
 */
public class LocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            deliver();
            if (option.getScanSpan() >= 1000) {
                mainHandler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) return;
        started = true;
        mainHandler.post(scan);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Asks for one extra fix; ignored when the client is not started.
     */
    public void requestLocation() {
        if (started) {
            mainHandler.post(() -> {
                if (started) deliver();
            });
        }
    }

    private void deliver() {
        BDLocation location = new BDLocation();
        if (Boolean.parseBoolean(System.getProperty("stub.location.fail", "false"))) {
            location.setLocType(BDLocation.TypeCriteriaException);
        } else {
            location.setLocType(BDLocation.TypeNetWorkLocation);
            location.setLatitude(Double.parseDouble(System.getProperty("stub.location.lat", "30.5728")));
            location.setLongitude(Double.parseDouble(System.getProperty("stub.location.lon", "104.0668")));
            if (option.isNeedAddress()) {
                location.setCity(System.getProperty("stub.location.city", "成都市"));
            }
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
