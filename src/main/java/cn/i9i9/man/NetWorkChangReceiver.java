/*
 * Refreshes the network fields in Constants and recomputes the upload interval when a wifi-state
 * or connectivity broadcast arrives. NETWORK_STATE_CHANGED_ACTION, which ManService also
 * registers, matches neither check and is ignored.
 */
package cn.i9i9.man;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class NetWorkChangReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            ManService.getInstance().getConstants().initNetwork(context);
            UploadManager.getInstance().checkNetworkOrStart();
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ManService.getInstance().getConstants().initNetwork(context);
            UploadManager.getInstance().checkNetworkOrStart();
        }
    }
}
