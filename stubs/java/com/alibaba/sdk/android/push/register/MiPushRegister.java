/*
 * Stand-in for the Aliyun push SDK: MiPushRegister, the Xiaomi channel. No vendor channel runs
 * here, so registering does nothing.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
