package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.model.LocationMode;
import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProtocolType;

import java.util.Map;

/**
 * Stand-in for the Baidu trace SDK client. There is no trace server: start/stop calls answer with
 * status 0 on the main thread, and while gathering, every pack interval the custom-attribute
 * listener is asked for its attributes, which are kept (getLastAttributes) instead of uploaded.
 * The constructor has no side effects.
 */
public class LBSTraceClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int gatherInterval;
    private int packInterval;
    private LocationMode locationMode;
    private ProtocolType protocolType;
    private OnCustomAttributeListener attributeListener;
    private boolean tracing;
    private boolean gathering;
    private Map<String, String> lastAttributes;

    private final Runnable pack = new Runnable() {
        @Override
        public void run() {
            if (!gathering) return;
            if (attributeListener != null) {
                lastAttributes = attributeListener.onTrackAttributeCallback();
            }
            mainHandler.postDelayed(this, Math.max(1, packInterval) * 1000L);
        }
    };

    public LBSTraceClient(Context context) {
    }

    /**
     * Intervals in seconds.
     */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public void setOnCustomAttributeListener(OnCustomAttributeListener listener) {
        this.attributeListener = listener;
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        tracing = true;
        mainHandler.post(() -> {
            listener.onBindServiceCallback(0, "success");
            listener.onStartTraceCallback(0, "success");
        });
    }

    public void stopTrace(Trace trace, OnTraceListener listener) {
        tracing = false;
        stopPacking();
        mainHandler.post(() -> listener.onStopTraceCallback(0, "success"));
    }

    public void startGather(OnTraceListener listener) {
        if (!gathering) {
            gathering = true;
            mainHandler.postDelayed(pack, Math.max(1, packInterval) * 1000L);
        }
        mainHandler.post(() -> listener.onStartGatherCallback(0, "success"));
    }

    public void stopGather(OnTraceListener listener) {
        stopPacking();
        mainHandler.post(() -> listener.onStopGatherCallback(0, "success"));
    }

    public boolean isTracing() {
        return tracing;
    }

    public boolean isGathering() {
        return gathering;
    }

    /**
     * The attributes of the last pack, or null before the first one.
     */
    public Map<String, String> getLastAttributes() {
        return lastAttributes;
    }

    private void stopPacking() {
        gathering = false;
        mainHandler.removeCallbacks(pack);
    }
}
