/*
 * Debug logging under one tag, checked on each call; a Throwable logs its stack trace and any
 * other value its String.valueOf text, so null prints as "null".
 */
package com.biz.util;

import android.util.Log;

import com.biz.http.HttpConfig;

/**
 * Debug log, written only while HttpConfig.isLog() is true.
 */
public class LogUtil {
    private static final String TAG = "biz";

    public static void print(Object msg) {
        if (!HttpConfig.isLog()) {
            return;
        }
        if (msg instanceof Throwable) {
            Log.d(TAG, "", (Throwable) msg);
        } else {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
