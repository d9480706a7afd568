/*
 * Stand-in for the Aliyun push SDK: CommonCallback, the answer of CloudPushService calls.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
