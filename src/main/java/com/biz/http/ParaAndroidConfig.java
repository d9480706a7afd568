package com.biz.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Device parameters used by requests. deviceId is written by the application after init();
 * {@link Request} sends it as the "deviceId" URL parameter when it is set.
 */
public class ParaAndroidConfig {
    private static final ParaAndroidConfig INSTANCE = new ParaAndroidConfig();

    public String deviceId;
    /**
     * BSSID of the Wi-Fi router in use when init() ran, or null when unknown.
     */
    public String routerMac;

    public static ParaAndroidConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        routerMac = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null) {
                routerMac = info.getBSSID();
            }
        } catch (SecurityException e) {
            // Without the Wi-Fi state permission the router stays unknown.
        }
    }
}
