/*
 * Stand-in for the Aliyun push SDK: AliyunMessageIntentService, the service base whose callbacks
 * receive notifications and messages. No push channel runs here; an intent handed to the service
 * is read as the channel's delivery: action com.alibaba.sdk.android.push.RECEIVE with the extras
 * "title", "summary" and "ext" (a JSON object of strings) is a notification (onNotification; with
 * the boolean "inApp", onNotificationReceivedInApp with "openType", "openActivity", "openUrl"), or
 * with "content" a message (onMessage); com.alibaba.push2.action.NOTIFICATION_OPENED calls
 * onNotificationOpened (onNotificationClickedWithNoAction with the boolean "noAction") with "ext" as
 * it is; com.alibaba.push2.action.NOTIFICATION_REMOVED calls onNotificationRemoved with "messageId".
 */
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String ext = intent.getStringExtra("ext");
        switch (intent.getAction()) {
            case "com.alibaba.sdk.android.push.RECEIVE":
                if (intent.hasExtra("content")) {
                    CPushMessage message = new CPushMessage();
                    message.setTitle(title);
                    message.setContent(intent.getStringExtra("content"));
                    onMessage(this, message);
                } else if (intent.getBooleanExtra("inApp", false)) {
                    onNotificationReceivedInApp(this, title, summary, toMap(ext), intent.getIntExtra("openType", 0),
                            intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
                } else {
                    onNotification(this, title, summary, toMap(ext));
                }
                break;
            case "com.alibaba.push2.action.NOTIFICATION_OPENED":
                if (intent.getBooleanExtra("noAction", false)) {
                    onNotificationClickedWithNoAction(this, title, summary, ext);
                } else {
                    onNotificationOpened(this, title, summary, ext);
                }
                break;
            case "com.alibaba.push2.action.NOTIFICATION_REMOVED":
                onNotificationRemoved(this, intent.getStringExtra("messageId"));
                break;
            default:
                break;
        }
    }

    /** The "ext" JSON object of strings as a map; empty when absent or not valid JSON. */
    static Map<String, String> toMap(String ext) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(ext)) {
            try {
                JSONObject json = new JSONObject(ext);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                map.clear();
            }
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
