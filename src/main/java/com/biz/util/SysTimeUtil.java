package com.biz.util;

import android.content.Context;

/**
 * The current time used by the app, in ms.
 */
public class SysTimeUtil {
    public static long getSysTime(Context context) {
        return System.currentTimeMillis();
    }
}
