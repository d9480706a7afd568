package com.biz.application;

import android.app.Application;
import android.content.Context;

import com.biz.util.LogUtil;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Keeps the application instance for code that has no context of its own. It is set in
 * attachBaseContext, before any ContentProvider or onCreate runs.
 */
public class BaseApplication extends Application {
    private static Application appContext;

    /**
     * The Application itself (callers cast it to the app's subclass).
     */
    public static Application getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // An error that reaches a request already disposed (its screen gone) is only logged.
        RxJavaPlugins.setErrorHandler(LogUtil::print);
    }
}
