/*
 * Base ViewModel for image upload screens that keeps a picked Uri and resolves object names to
 * private URLs through the OSS repository.
 */
package com.biz.app.oss;

import android.content.Intent;
import android.net.Uri;

import cn.torrelin.playermachine.repository.OssRepository;

import com.biz.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;

public class UploadImageViewModel extends BaseViewModel {
    protected Uri mUri;

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public UploadImageViewModel(Object owner) {
        super(owner);
    }

    protected void getUrl(String url, Consumer<String> consumer) {

        // Computes privateUrl only when subscribed and emits it once, so the lookup runs inside
        // submitRequest's pipeline and reaches the consumer.
        submitRequest(new Observable<String>() {
            @Override
            protected void subscribeActual(Observer<? super String> observer) {
                observer.onNext(OssRepository.Singleton.INSTANCE.getOssRepository().privateUrl(url));
                observer.onComplete();
            }
        },consumer);
    }

    /**
     * Returns false and never calls the consumer, meaning no result was handled here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Consumer<ImageEntity> consumer){
        return false;
    }

}
