package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Stand-in for the Baidu bike navigation SDK helper. There is no navigation engine: init and
 * route planning answer on the main thread (init fails when the setting stub.navi.fail=true; a
 * plan fails when a node has no location or the nodes are under 30 m apart), the navigation view
 * is a plain TextView naming the route, and starting navigation speaks one prompt through the TTS
 * player.
 */
public class BikeNavigateHelper {

    private static BikeNavigateHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBTTSPlayer ttsPlayer;
    private boolean engineReady;
    private LatLng start, end;
    private int distance;

    private BikeNavigateHelper() {
    }

    public static synchronized BikeNavigateHelper getInstance() {
        if (instance == null) {
            instance = new BikeNavigateHelper();
        }
        return instance;
    }

    public void setTTsPlayer(IBTTSPlayer player) {
        this.ttsPlayer = player;
    }

    public void initNaviEngine(Activity activity, IBEngineInitListener listener) {
        final boolean fail = Boolean.parseBoolean(System.getProperty("stub.navi.fail", "false"));
        engineReady = !fail;
        mainHandler.post(() -> {
            if (fail) {
                listener.engineInitFail();
            } else {
                listener.engineInitSuccess();
            }
        });
    }

    public void unInitNaviEngine() {
        engineReady = false;
    }

    public void routePlanWithRouteNode(BikeNaviLaunchParam param, IBRoutePlanListener listener) {
        LatLng from = param.getStartNodeInfo() == null ? null : param.getStartNodeInfo().getLocation();
        LatLng to = param.getEndNodeInfo() == null ? null : param.getEndNodeInfo().getLocation();
        mainHandler.post(() -> {
            listener.onRoutePlanStart();
            if (!engineReady || from == null || to == null) {
                listener.onRoutePlanFail(BikeRoutePlanError.PARAM_ERROR);
                return;
            }
            int meters = (int) DistanceUtil.getDistance(from, to);
            if (meters < 30) {
                listener.onRoutePlanFail(BikeRoutePlanError.DISTANCE_LESS_THAN_30M);
                return;
            }
            start = from;
            end = to;
            distance = meters;
            listener.onRoutePlanSuccess();
        });
    }

    /**
     * The navigation view for the planned route, or null when no route was planned.
     */
    public View onCreate(Activity activity) {
        if (start == null || end == null) {
            return null;
        }
        TextView view = new TextView(activity);
        view.setText(text());
        return view;
    }

    public void startBikeNavi(Activity activity) {
        if (ttsPlayer != null) {
            ttsPlayer.playTTSText("开始骑行导航，全程" + distance + "米", true);
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void quit() {
        start = null;
        end = null;
    }

    private String text() {
        return "骑行导航 " + start.latitude + "," + start.longitude + " → " + end.latitude + "," + end.longitude + ", " + distance + " m";
    }
}
