/*
 * Stand-in for the Aliyun push SDK: AndroidPopupActivity, the activity a vendor-channel
 * notification tap opens. It reads the extras "title", "summary" and "ext" (a JSON object of
 * strings) from its intent and hands them to onSysNoticeOpened.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Map<String, String> extMap = new HashMap<>();
        String ext = intent.getStringExtra("ext");
        if (!TextUtils.isEmpty(ext)) {
            try {
                JSONObject json = new JSONObject(ext);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extMap.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                extMap.clear();
            }
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
