package com.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView set up for app pages: JavaScript and DOM storage on, pages served from the cache when
 * it is valid.
 */
public class CacheWebView extends WebView {

    public CacheWebView(Context context) {
        super(context);
        initSettings();
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public CacheWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * A null object adds nothing.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (object != null) {
            super.addJavascriptInterface(object, name);
        }
    }
}
