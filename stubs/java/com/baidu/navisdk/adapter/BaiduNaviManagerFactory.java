/*
 * No route is ever computed in this stub: guidance reads the node list saved by the last plan from
 * the shared RoutePlanManager instance.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu navigation SDK entry point: one manager of each kind. There is no
 * navigation engine or voice. Init answers initStart then initSuccess on the main thread
 * (initFailed when the setting stub.navi.fail=true). A route plan with at least two nodes sends
 * 1000, 1002 and 8000 to the given handler, otherwise 1003. Guidance shows a plain TextView
 * naming the planned end node; back or a forced quit ends guidance through the listener.
 */
public class BaiduNaviManagerFactory {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final NaviManager NAVI_MANAGER = new NaviManager();
    private static final TTSManager TTS_MANAGER = new TTSManager();
    private static final CommonSettingManager COMMON_SETTING_MANAGER = new CommonSettingManager();
    private static final RoutePlanManager ROUTE_PLAN_MANAGER = new RoutePlanManager();
    private static final RouteGuideManager ROUTE_GUIDE_MANAGER = new RouteGuideManager();

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI_MANAGER;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS_MANAGER;
    }

    public static IBNCommonSettingManager getCommonSettingManager() {
        return COMMON_SETTING_MANAGER;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ROUTE_PLAN_MANAGER;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return ROUTE_GUIDE_MANAGER;
    }

    static class NaviManager implements IBaiduNaviManager {
        boolean inited;

        @Override
        public void init(Activity activity, String sdcardPath, String appFolderName, INaviInitListener listener) {
            // The outcome comes only from the stub.navi.fail system property, and this stub never
            // calls onAuthResult, which the real SDK uses to report its key check.
            final boolean fail = Boolean.parseBoolean(System.getProperty("stub.navi.fail", "false"));
            MAIN.post(() -> {
                listener.initStart();
                inited = !fail;
                if (fail) {
                    listener.initFailed();
                } else {
                    listener.initSuccess();
                }
            });
        }
    }

    static class TTSManager implements IBNTTSManager {
        String appId;
        IOnTTSPlayStateChangedListener listener;
        Handler handler;

        @Override
        public void initTTS(Context context, String sdcardPath, String appFolderName, String appId) {
            this.appId = appId;
        }

        @Override
        public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void setOnTTSStateChangedHandler(Handler handler) {
            this.handler = handler;
        }
    }

    static class CommonSettingManager implements IBNCommonSettingManager {
        boolean multiRouteEnable;

        @Override
        public void setMultiRouteEnable(boolean enable) {
            this.multiRouteEnable = enable;
        }
    }

    static class RoutePlanManager implements IBNRoutePlanManager {
        List<BNRoutePlanNode> lastRoute;

        @Override
        public void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler) {
            if (nodes == null || nodes.size() < 2) {
                handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_FAILED);
                return;
            }
            lastRoute = new ArrayList<>(nodes);
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_START);
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_SUCCESS);
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_TO_NAVI);
        }
    }

    static class RouteGuideManager implements IBNRouteGuideManager {
        OnNavigationListener listener;
        BNRoutePlanNode endNode;
        boolean started, resumed, destroyed;

        @Override
        public View onCreate(Activity activity, OnNavigationListener listener) {
            this.listener = listener;
            this.destroyed = false;
            List<BNRoutePlanNode> route = ROUTE_PLAN_MANAGER.lastRoute;
            // With nodes [A, B, C] this is C; with no earlier plan it stays null and the text is
            // just 导航中.
            endNode = route == null ? null : route.get(route.size() - 1);
            TextView view = new TextView(activity);
            view.setText(text());
            return view;
        }

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onResume() {
            resumed = true;
        }

        @Override
        public void onPause() {
            resumed = false;
        }

        @Override
        public void onStop() {
            started = false;
        }

        @Override
        public void onDestroy(boolean isNeedDestroyEngine) {
            destroyed = true;
            listener = null;
        }

        @Override
        public void onBackPressed(boolean isLandscape, boolean isQuitDirectly) {
            // Both arguments are ignored, so back always ends guidance at once.
            endGuide();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public void forceQuitNaviWithoutDialog() {
            endGuide();
        }

        @Override
        public void resetEndNodeInNavi(BNRoutePlanNode endNode) {
            this.endNode = endNode;
        }

        private void endGuide() {
            if (listener != null) {
                listener.onNaviGuideEnd();
            }
        }

        private String text() {
            if (endNode == null) {
                return "导航中";
            }
            return "导航中 → " + (endNode.getName() != null ? endNode.getName() + " " : "")
                    + endNode.getLatitude() + "," + endNode.getLongitude();
        }
    }
}
