// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport: no-op, it installs no crash
// handler and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    public static void initCrashReport(Context context) {
    }
}
