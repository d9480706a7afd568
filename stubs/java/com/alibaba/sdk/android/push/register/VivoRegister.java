/*
 * Stand-in for the Aliyun push SDK: VivoRegister, the Vivo channel. No vendor channel runs here,
 * so registering does nothing.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class VivoRegister {

    public static void register(Context context) {
    }
}
