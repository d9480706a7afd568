/*
 * Runs bike navigation between the two coordinates passed in the launching intent under "start"
 * and "end". onCreate builds the route nodes and launch parameters, installs a speech callback
 * that only logs, and starts the navigation engine. Route planning begins only after the engine
 * initialises. Navigation starts only after planning succeeds and the helper returns a view. A
 * failure at any step shows a toast and closes the page. The resume, pause and destroy lifecycle
 * calls are forwarded to the helper.
 */
package com.biz.app.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.bikenavi.params.BikeRouteNodeInfo;
import com.baidu.mapapi.model.LatLng;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.biz.app.R;
import com.biz.util.ToastUtils;

public class BikeGuideActivity extends Activity implements SpeechSynthesizerListener {


    /**
     * Singleton helper; getInstance elsewhere in this class returns this same instance.
     */
    BikeNavigateHelper mNaviHelper;
    LatLng startPt, endPt;
    BikeNaviLaunchParam param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPt = getIntent().getParcelableExtra("start");
        endPt = getIntent().getParcelableExtra("end");
        mNaviHelper = BikeNavigateHelper.getInstance();
        BikeRouteNodeInfo baiduRouteNodeInfo_startNode = new BikeRouteNodeInfo();
        baiduRouteNodeInfo_startNode.setLocation(startPt);

        BikeRouteNodeInfo baiduRouteNodeInfo_endNode = new BikeRouteNodeInfo();
        baiduRouteNodeInfo_endNode.setLocation(endPt);

        param = new BikeNaviLaunchParam().startNodeInfo(baiduRouteNodeInfo_startNode).endNodeInfo(baiduRouteNodeInfo_endNode).vehicle(1);

        // Receives each prompt text and a flag, logs the text under the "tts" tag and returns 0,
        // so prompts are not played aloud.
        mNaviHelper.setTTsPlayer((text, flag) -> {
            Log.d("tts", text);
            return 0;
        });

        // Planning depends on a ready engine, so it starts from this callback. If the engine fails
        // to initialise, it is uninitialised before the page closes.
        BikeNavigateHelper.getInstance().initNaviEngine(this, new IBEngineInitListener() {
            @Override
            public void engineInitSuccess() {
                routePlanWithParam();
            }

            @Override
            public void engineInitFail() {
                BikeNavigateHelper.getInstance().unInitNaviEngine();
                showTips();
            }
        });

    }

    private void routePlanWithParam() {
        BikeNavigateHelper.getInstance().routePlanWithRouteNode(param, new IBRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {

            }

            @Override
            public void onRoutePlanSuccess() {
                // The helper builds its own navigation view. A null view means guidance cannot be
                // shown, so the page closes instead of navigating.
                View view = mNaviHelper.onCreate(BikeGuideActivity.this);
                if (view != null) {
                    setContentView(view);
                    mNaviHelper.startBikeNavi(BikeGuideActivity.this);
                }else{
                    showTips();
                }
            }

            @Override
            public void onRoutePlanFail(BikeRoutePlanError error) {
                showTips();
            }
        });
    }

    /**
     * Shared exit path for engine failure, planning failure and a null view. It shows a short
     * toast saying bike navigation failed and the page was closed, then finishes.
     */
    private void showTips() {
        ToastUtils.showShort(this, "骑行导航失败,已自动关闭导航页面");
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
        // Runs on every destroy, including when the activity finished early after a failure.
        mNaviHelper.quit();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the singleton synthesizer in this order: context, listener, app id, key pair from
     * string resources, auth, speaker parameter, then initTts in mixed mode.
     */
    public void tts() {

        SpeechSynthesizer speechSynthesizer = SpeechSynthesizer.getInstance();

        speechSynthesizer.setContext(this);

        speechSynthesizer.setSpeechSynthesizerListener(this);

        speechSynthesizer.setAppId(getString(R.string.baidu_tts_id));

        speechSynthesizer.setApiKey(getString(R.string.baidu_tts_appkey), getString(R.string.baidu_tts_secret_key));

        speechSynthesizer.auth(TtsMode.MIX);

        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");

        speechSynthesizer.initTts(TtsMode.MIX);
    }

    /**
     * The synthesizer listener callbacks are all empty, so its progress and errors are ignored.
     */
    @Override
    public void onSpeechStart(String s) {

    }

    @Override
    public void onSynthesizeStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }

    @Override
    public void onSpeechFinish(String s) {

    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onError(String s, SpeechError speechError) {

    }
}
