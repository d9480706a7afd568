/*
 * Hosts the route guidance view produced by the navigation SDK's route guide manager. onCreate
 * reads an optional end node from the intent extras, creates a main-thread handler, then asks the
 * manager for its view. A null view, or an exception while setting it, shows a dialog that lets
 * the user close the page. Lifecycle, back, configuration and key events are forwarded to the
 * manager so guidance stays in step with the activity.
 */
package com.biz.app.ui.guide;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRouteGuideManager;
import com.biz.app.widget.TipsDialogFragment;

public class GuideActivity extends AppCompatActivity {

    /**
     * End node from the "routePlanNode" extra. It is null when the intent carries none, and in
     * that case the handler fills in a fixed node.
     */
    private BNRoutePlanNode mBNRoutePlanNode = null;
    private Handler handler = null;

    private static final int MSG_RESET_NODE = 3;

    /**
     * The page finishes when guidance ends. A notification with action type 0 makes the manager
     * quit navigation without a dialog.
     */
    private IBNRouteGuideManager.OnNavigationListener mOnNavigationListener = new IBNRouteGuideManager.OnNavigationListener() {
        public void onNaviGuideEnd() {
            GuideActivity.this.finish();
        }
        public void notifyOtherAction(int actionType, int arg1,
                                      int arg2, Object obj) {
            if (actionType == 0) {
                BaiduNaviManagerFactory.getRouteGuideManager().forceQuitNaviWithoutDialog();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // 外部调用，传递参数过来，此处为导航终点
            if (extras != null) {
                mBNRoutePlanNode = (BNRoutePlanNode) extras
                        .getSerializable("routePlanNode");
            }
        }
        this.createHandler();
        View view = BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this, mOnNavigationListener);

        // Wrapping setContentView means an exception from the manager's view falls back to the
        // same dialog as a null view, instead of crashing onCreate.
        try{
            if (view != null) {
                setContentView(view);
            }else{
                showTips();
            }
        }catch (Exception e){
            showTips();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        BaiduNaviManagerFactory.getRouteGuideManager().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiduNaviManagerFactory.getRouteGuideManager().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiduNaviManagerFactory.getRouteGuideManager().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaiduNaviManagerFactory.getRouteGuideManager().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaiduNaviManagerFactory.getRouteGuideManager().onDestroy(false);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the manager alone decides how back is handled and
        // whether the page closes.
        BaiduNaviManagerFactory.getRouteGuideManager().onBackPressed(false, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BaiduNaviManagerFactory.getRouteGuideManager().onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The manager gets the key first. Default activity handling applies only when the manager
        // does not consume it.
        if (!BaiduNaviManagerFactory.getRouteGuideManager().onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Builds the handler once, on the main looper. A MSG_RESET_NODE message makes the manager
     * change the guidance destination to mBNRoutePlanNode, substituting a fixed node first if none
     * was passed in.
     */
    private void createHandler() {
        if (handler == null) {
            handler = new Handler(getMainLooper()) {
                @Override
                public void handleMessage(final Message msg) {
                    if (msg.what == MSG_RESET_NODE) {
                        if (mBNRoutePlanNode == null) {
                            mBNRoutePlanNode = new BNRoutePlanNode(116.21142, 40.85087, "百度大厦11", null, 3);
                        }
                        BaiduNaviManagerFactory.getRouteGuideManager().resetEndNodeInNavi(
                                mBNRoutePlanNode);
                    }
                }
            };
        }
    }

    /**
     * Shows a dialog saying navigation failed, with a single acknowledge button. The right button
     * closes the activity, the left does nothing, and the support fragment manager hosts the
     * dialog.
     */
    private void showTips(){
        TipsDialogFragment.newInstance("导航失败,请关闭当前页面","知道了",true).setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
            @Override
            public void onRightClick(View v, TipsDialogFragment.TipsContent content) {
                finish();
            }

            @Override
            public void onLeftClick(View v, TipsDialogFragment.TipsContent content) {

            }
        }).showDialogFragment(getSupportFragmentManager());
    }

}
