/*
 * Stand-in for the Aliyun push SDK: CloudPushService, the push registration and alias calls the
 * app makes. No push channel runs here.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void setDebug(boolean debug);

    /**
     * Answers onSuccess with this device's id.
     */
    void register(Context context, CommonCallback callback);

    void addAlias(String alias, CommonCallback callback);

    void removeAlias(String alias, CommonCallback callback);
}
