package com.biz.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar settings of one activity's window; usable before setContentView.
 */
public class StatusBarHelper {
    private final Activity activity;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper Builder(Activity activity) {
        return new StatusBarHelper(activity);
    }

    /**
     * true: dark icons for a light bar; false: light icons. Needs Android 6.0, ignored before.
     */
    public StatusBarHelper setStatusBarLightMode(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
        return this;
    }
}
