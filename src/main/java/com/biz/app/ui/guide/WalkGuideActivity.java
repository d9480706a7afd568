/*
 * Runs walking navigation between two points through the map SDK's WalkNavigateHelper singleton.
 * onCreate builds the launch parameters from the intent extras, sets a speech callback and starts
 * engine initialisation; its success callback plans the route with those parameters. A planned
 * route puts the helper's navigation view on screen and starts guidance. The helper follows the
 * activity lifecycle, resumed, paused and quit along with it.
 */
package com.biz.app.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.walknavi.WalkNavigateHelper;
import com.baidu.mapapi.walknavi.adapter.IWEngineInitListener;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;
import com.baidu.mapapi.walknavi.params.WalkRouteNodeInfo;
import com.biz.util.ToastUtils;

/**
 * Walking counterpart of BikeGuideActivity. Expects LatLng extras "start" and "end". The flow is
 * engine init, then route planning, then the navigation view is shown. Every failure closes the
 * page.
 */
public class WalkGuideActivity extends Activity {

    /**
     * Set in onCreate before anything can fail, so the lifecycle methods below never see it null.
     */
    WalkNavigateHelper mNaviHelper;
    LatLng startPt, endPt;
    /**
     * Built before initNaviEngine is called, because routePlanWithParam reads it from the success
     * callback.
     */
    WalkNaviLaunchParam param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPt = getIntent().getParcelableExtra("start");
        endPt = getIntent().getParcelableExtra("end");
        mNaviHelper = WalkNavigateHelper.getInstance();
        WalkRouteNodeInfo startNode = new WalkRouteNodeInfo();
        startNode.setLocation(startPt);

        WalkRouteNodeInfo endNode = new WalkRouteNodeInfo();
        endNode.setLocation(endPt);

        param = new WalkNaviLaunchParam().startNodeInfo(startNode).endNodeInfo(endNode);

        // Guidance text only goes to the log under the tag "tts"; nothing here speaks it aloud.
        mNaviHelper.setTTsPlayer((text, flag) -> {
            Log.d("tts", text);
            return 0;
        });

        WalkNavigateHelper.getInstance().initNaviEngine(this, new IWEngineInitListener() {
            @Override
            public void engineInitSuccess() {
                routePlanWithParam();
            }

            @Override
            public void engineInitFail() {
                // Releases the engine that failed to start before the page closes.
                WalkNavigateHelper.getInstance().unInitNaviEngine();
                showTips();
            }
        });
    }

    private void routePlanWithParam() {
        WalkNavigateHelper.getInstance().routePlanWithRouteNode(param, new IWRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {

            }

            @Override
            public void onRoutePlanSuccess() {
                // A null view closes the page without starting navigation.
                View view = mNaviHelper.onCreate(WalkGuideActivity.this);
                if (view != null) {
                    setContentView(view);
                    // Guidance starts only once the helper's view is the content of the page.
                    mNaviHelper.startWalkNavi(WalkGuideActivity.this);
                } else {
                    showTips();
                }
            }

            @Override
            public void onRoutePlanFail(WalkRoutePlanError error) {
                showTips();
            }
        });
    }

    /**
     * Shared by every failure path: it shows a toast, then finishes the activity.
     */
    private void showTips() {
        ToastUtils.showShort(this, "步行导航失败,已自动关闭导航页面");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNaviHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNaviHelper.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit, including the finish after a failure, so the helper is always quit.
        mNaviHelper.quit();
    }
}
