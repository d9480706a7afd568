/*
 * Stand-in for the Aliyun OSS SDK: OSSAsyncTask, the handle of a request running on the client's
 * worker thread.
 */
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.Future;

public class OSSAsyncTask<T> {

    private final Future<T> future;

    public OSSAsyncTask(Future<T> future) {
        this.future = future;
    }
}
