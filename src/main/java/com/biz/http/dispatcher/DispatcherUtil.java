package com.biz.http.dispatcher;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Owns the shared OkHttp client (dispatcher threads and connection pool). Each request derives its
 * own client from it with its timeouts, so they all share one dispatcher.
 */
public class DispatcherUtil {
    private static OkHttpClient client;

    public static synchronized void init(Context context) {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    /**
     * Created on first use when init() has not run.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
