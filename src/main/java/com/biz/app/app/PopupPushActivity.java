/*
 * Handles push notifications opened through the push SDK's popup activity and forwards the
 * notification's url extra to LaunchActivity.
 */
package com.biz.app.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.biz.app.ui.login.LaunchActivity;

import java.util.Map;

public class PopupPushActivity extends AndroidPopupActivity {
    static final String TAG = "PopupPushActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 通知打开回调
     *
     * @param title   标题
     * @param summary 内容
     * @param extMap  扩展字段
     */
    @Override
    protected void onSysNoticeOpened(final String title, final String summary, final Map<String, String> extMap) {
        // Any exception, including the one from a null extMap, is swallowed, so a bad payload
        // opens nothing.
        try {
            String url = extMap.get("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Reached only with a non-empty url. LaunchActivity then starts on the UI thread with
            // the url under the key "url".
            runOnUiThread(() -> {
                Intent intent = new Intent(PopupPushActivity.this, LaunchActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            });
        } catch (Exception e) {
            //ignore
        }
    }
}
