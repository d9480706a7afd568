/*
 * Stand-in for the Aliyun push SDK: AndroidPopupActivity, the activity a vendor-channel
 * notification tap opens. It reads the extras "title", "summary" and "ext" (a JSON object of
 * strings) from its intent and hands them to onSysNoticeOpened.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"),
                AliyunMessageIntentService.toMap(intent.getStringExtra("ext")));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
