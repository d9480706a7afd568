package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

/**
 * Stand-in for the Baidu navigation SDK guidance manager.
 */
public interface IBNRouteGuideManager {

    View onCreate(Activity activity, OnNavigationListener listener);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy(boolean isNeedDestroyEngine);

    void onBackPressed(boolean isLandscape, boolean isQuitDirectly);

    void onConfigurationChanged(Configuration newConfig);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void forceQuitNaviWithoutDialog();

    void resetEndNodeInNavi(BNRoutePlanNode endNode);

    interface OnNavigationListener {

        void onNaviGuideEnd();

        void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
    }
}
