/*
 * Stand-in for the Aliyun push SDK: OppoRegister, the Oppo channel. No vendor channel runs here,
 * so registering does nothing.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
    }
}
