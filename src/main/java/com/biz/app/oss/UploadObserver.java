/*
 * Callback contract for uploadImage: progress, a completed ImageEntity or an error message.
 */
package com.biz.app.oss;

public interface UploadObserver {
    void onError(String msg);

    void onCompleted(ImageEntity result);

    void onNext(int progress);
}
