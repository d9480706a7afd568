/*
 * Reads and writes single string and boolean values in a named private preferences file, and opens
 * the file again through prefs() on each call.
 */
package com.biz.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.biz.application.BaseApplication;

/**
 * Values in private preferences files; file is the file name. A null context uses the
 * application.
 */
public class SharedPreferencesUtil {
    public static void set(Context context, String file, String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // get right after it sees the new value.
        prefs(context, file).edit().putString(key, value).apply();
    }

    /**
     * "" when the key is missing.
     */
    public static String get(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).apply();
    }

    private static SharedPreferences prefs(Context context, String file) {
        // A null context falls back to the application context, which must already be set.
        Context c = context != null ? context : BaseApplication.getAppContext();
        return c.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
