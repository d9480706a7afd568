package com.baidu.mapapi.walknavi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.walknavi.adapter.IWEngineInitListener;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.adapter.IWTTSPlayer;
import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Stand-in for the Baidu walk navigation SDK helper. There is no navigation engine: init and
 * route planning answer on the main thread (init fails when the setting stub.navi.fail=true; a
 * plan fails when a node has no location or the nodes are under 30 m apart), the navigation view
 * is a plain TextView naming the route, and starting navigation speaks one prompt through the TTS
 * player.
 */
public class WalkNavigateHelper {

    private static WalkNavigateHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IWTTSPlayer ttsPlayer;
    private boolean engineReady;
    private LatLng start, end;
    private int distance;

    private WalkNavigateHelper() {
    }

    public static synchronized WalkNavigateHelper getInstance() {
        if (instance == null) {
            instance = new WalkNavigateHelper();
        }
        return instance;
    }

    public void setTTsPlayer(IWTTSPlayer player) {
        this.ttsPlayer = player;
    }

    public void initNaviEngine(Activity activity, IWEngineInitListener listener) {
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

    public void routePlanWithRouteNode(WalkNaviLaunchParam param, IWRoutePlanListener listener) {
        LatLng from = param.getStartNodeInfo() == null ? null : param.getStartNodeInfo().getLocation();
        LatLng to = param.getEndNodeInfo() == null ? null : param.getEndNodeInfo().getLocation();
        mainHandler.post(() -> {
            listener.onRoutePlanStart();
            if (!engineReady || from == null || to == null) {
                listener.onRoutePlanFail(WalkRoutePlanError.PARAM_ERROR);
                return;
            }
            int meters = (int) DistanceUtil.getDistance(from, to);
            if (meters < 30) {
                listener.onRoutePlanFail(WalkRoutePlanError.DISTANCE_LESS_THAN_30M);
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

    public void startWalkNavi(Activity activity) {
        if (ttsPlayer != null) {
            ttsPlayer.playTTSText("开始步行导航，全程" + distance + "米", true);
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
        return "步行导航 " + start.latitude + "," + start.longitude + " → " + end.latitude + "," + end.longitude + ", " + distance + " m";
    }
}
