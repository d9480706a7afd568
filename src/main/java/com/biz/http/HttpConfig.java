package com.biz.http;

/**
 * Process-wide switch for debug output (LogUtil, error toasts in the base screens). Off by default.
 */
public class HttpConfig {
    private static volatile boolean log = false;

    public static boolean isLog() {
        return log;
    }

    public static void setLog(boolean isLog) {
        log = isLog;
    }
}
