/*
 * Stand-in for the Aliyun push SDK: HuaWeiRegister, the Huawei channel. No vendor channel runs
 * here, so registering does nothing.
 */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
