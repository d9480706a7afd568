package com.biz.http;

/**
 * In-memory holder of the signed-in rider's access token, which {@link Request} sends in the
 * "token" header. Login sets it; logout sets it back to "".
 */
public class LocationCache {
    private static final LocationCache INSTANCE = new LocationCache();

    private volatile String authToken = "";

    public static LocationCache getInstance() {
        return INSTANCE;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken == null ? "" : authToken;
    }
}
