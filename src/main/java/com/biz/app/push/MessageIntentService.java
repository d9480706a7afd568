/*
 * Logs each push callback from the Aliyun push SDK base class. Only the two notification callbacks
 * route anything further: they pass the "event" extra and the parsed "json" extra to
 * PushHandle.handleMessage. onNotification always uses openType 0, while the in-app callback
 * forwards the SDK's own openType.
 */
package com.biz.app.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * Receives push callbacks and writes them to the log; notifications are handed on to PushHandle.
 */
public class MessageIntentService extends AliyunMessageIntentService {
    /**
     * Log tag shared by every callback in this service.
     */
    private static final String REC_TAG = "MyMessageIntentService";
    /**
     * 推送通知的回调方法
     * @param context 上下文
     * @param title 标题
     * @param summary 内容
     * @param extraMap 附加参数
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.i(REC_TAG, "收到一条推送通知 ： " + title + ", summary:" + summary);
        // A missing json extra becomes an empty map when forMap's parse yields null, and
        // handleMessage then returns without doing anything.
        PushHandle.handleMessage(extraMap.get(PushHandle.NAME_EVENT), PushHandle.forMap(extraMap.get(PushHandle.NAME_JSON)), 0);
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
        // The SDK openType is passed through and becomes part of PushHandle's cache key for
        // intercept events.
        PushHandle.handleMessage(extraMap.get(PushHandle.NAME_EVENT), PushHandle.forMap(extraMap.get(PushHandle.NAME_JSON)), openType);
    }

    /**
     * 推送消息的回调方法
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        // Payload messages, as opposed to notifications, are only logged.
        Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());

    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // Open, click and removal callbacks below are logged only.
        Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    /**
     * 无动作通知点击回调
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： "+ messageId);
    }
}
