package com.biz.http;

import com.biz.application.BaseApplication;
import com.biz.util.SharedPreferencesUtil;

/**
 * Holder of the signed-in rider's access token, which {@link Request} sends in the "token" header.
 * Login sets it; logout sets it back to "". It is kept in memory and in the preferences file
 * "location_cache", so a restarted app still sends it.
 */
public class LocationCache {
    private static final String FILE = "location_cache";
    private static final String KEY_TOKEN = "authToken";
    private static final LocationCache INSTANCE = new LocationCache();

    private String authToken;

    public static LocationCache getInstance() {
        return INSTANCE;
    }

    public synchronized String getAuthToken() {
        if (authToken == null) {
            authToken = SharedPreferencesUtil.get(BaseApplication.getAppContext(), FILE, KEY_TOKEN);
        }
        return authToken;
    }

    public synchronized void setAuthToken(String authToken) {
        this.authToken = authToken == null ? "" : authToken;
        SharedPreferencesUtil.set(BaseApplication.getAppContext(), FILE, KEY_TOKEN, this.authToken);
    }
}
