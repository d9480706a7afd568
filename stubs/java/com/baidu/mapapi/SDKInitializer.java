package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK initializer: records that initialisation ran and keeps the
 * application context (the map stand-ins read assets and resources through it); loads no native
 * library and checks no key.
 */
public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Null until initialize has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
