package com.baidu.navisdk.adapter;

import android.app.Activity;

/**
 * Stand-in for the Baidu navigation SDK manager.
 */
public interface IBaiduNaviManager {

    void init(Activity activity, String sdcardPath, String appFolderName, INaviInitListener listener);

    interface INaviInitListener {

        void initStart();

        void initSuccess();

        void initFailed();

        void onAuthResult(int status, String msg);
    }
}
