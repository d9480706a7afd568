/*
 * Shows short or long toasts from a string resource or a text; each method skips a null context,
 * and the text forms also skip null or empty text.
 */
package com.biz.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts; a null context or an empty text shows nothing.
 */
public class ToastUtils {
    public static void showShort(Context context, @StringRes int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShort(Context context, String msg) {
        // TextUtils.isEmpty is true for both null and "", so neither shows a toast, while text of
        // only whitespace is still shown.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLong(Context context, @StringRes int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLong(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
