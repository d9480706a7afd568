/*
 * Compresses a local image, uploads it to OSS under a random ".jpg" object name and emits the
 * resulting ImageEntity. ImageCompressHandle combines the path, object name and size limits into a
 * compressed entity. Its file and rotation degree go to ExifInterfaceUtil. uploadImage then checks
 * that the file exists and calls the repository's uploadTask, whose SDK callback is turned into
 * UploadObserver calls that drive the emitter. delFile and delAllFile remove the local files named
 * by ImageEntity objects.
 */
package com.biz.app.oss;

import android.text.TextUtils;

import cn.torrelin.playermachine.repository.OssRepository;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.biz.app.R;
import com.biz.application.BaseApplication;
import com.biz.image.upload.ExifInterfaceUtil;
import com.biz.image.upload.ImageCompressEntity;
import com.biz.image.upload.ImageCompressHandle;
import com.biz.image.upload.TextErrorException;
import com.biz.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class UploadImageUtil {

    /**
     * 上传图片
     *
     * @param imagePath    待上传的图片路径
     * @param isDeleteFile 是否移除这个文件
     */
    public static Observable<ImageEntity> upload(final String imagePath, final boolean isDeleteFile, final String maxSize, final String maxHeight, final String maxWidth) {
        // Generated when upload() is called, not on subscription, so subscribing twice to the
        // returned Observable reuses the same object name.
        final String objectName = getName();
        // The emitter hands the subscriber its Disposable and drops results that arrive after it
        // is disposed.
        return Observable.create((ObservableEmitter<ImageEntity> emitter) -> {
                // Each source emits exactly one value, so the handler runs once with all five
                // inputs.
                Observable.combineLatest(Observable.just(imagePath), Observable.just(objectName), Observable.just(maxSize), Observable.just(maxHeight), Observable.just(maxWidth), new ImageCompressHandle())
                        .map(imageCompressEntity -> {
                            // Can only force the flag to true; a value set by the handler is kept
                            // when isDeleteFile is false.
                            if (isDeleteFile) {
                                imageCompressEntity.isDeleteFile = true;
                            }
                            return imageCompressEntity;
                        })
                        .subscribe(entity -> {
                            // An empty src means compression produced no file; the error is raised
                            // and no upload is attempted.
                            if (TextUtils.isEmpty(entity.src)) {
                                emitter.onError(new TextErrorException(BaseApplication.getAppContext().getString(R.string.text_upload_image_handle_error)));
                                return;
                            }
                            ExifInterfaceUtil.SavePictureDegree(entity.src, entity.degree);
                            UploadImageUtil.uploadImage(objectName, entity.src, new UploadObserver() {
                                @Override
                                public void onError(String msg) {
                                    emitter.onError(new TextErrorException(msg));
                                }

                                @Override
                                public void onCompleted(ImageEntity result) {
                                    // Emits exactly one ImageEntity and then completes; the
                                    // progress callback is ignored.
                                    saveCacheFile(entity, result);
                                    emitter.onNext(result);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onNext(int progress) {
                                }
                            });
                        }, throwable -> {
                            emitter.onError(throwable);
                        });
        });
    }

    /**
     * Acts only when both the compressed source and the uploaded path are non-empty, and only for
     * entities flagged isDisCache with a non-zero degree.
     */
    static void saveCacheFile(ImageCompressEntity entity, ImageEntity result) {
        if (entity != null && !TextUtils.isEmpty(entity.src) && result != null && !TextUtils.isEmpty(result.imagePath)) {
            if (entity.isDisCache && entity.degree != 0) {
                ExifInterfaceUtil.SavePictureDegree(entity.src, entity.degree);
            }
        }
    }

    /**
     * Stops at the first null entry, so entries after it are not deleted.
     */
    public static void delAllFile(List<ImageEntity> images) {
        if (images != null) {
            for (ImageEntity item : images) {
                if (item == null) {
                    return;
                }
                delFile(item);
            }
        }
    }

    /**
     * A null imagePath makes the File constructor throw NullPointerException; the result of
     * delete() is ignored.
     */
    public static void delFile(ImageEntity image) {
        if (image == null) {
            return;
        }
        File file = new File(image.imagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 上传资源
     */
    static void uploadImage(final String objectName, final String filename, UploadObserver observer) {
        // A missing file is reported through the observer without calling the repository; with a
        // null observer nothing is reported.
        if (!new File(filename).exists()) {
            if (observer != null) {
                observer.onError(BaseApplication.getAppContext().getString(R.string.text_upload_image_file_not_exists));
            }
            return;
        }
        OssRepository.Singleton.INSTANCE.getOssRepository().uploadTask(objectName, filename, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtil.print("UploadSuccess");
                LogUtil.print(result.getETag());
                LogUtil.print(result.getRequestId());
                // imageUrl receives the object name, not a full URL; callers resolve it with the
                // repository's url or privateUrl.
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.imagePath = filename;
                imageEntity.imageUrl = objectName;
                if (observer != null) {
                    // Progress is reported only once, as 100, just before completion.
                    observer.onNext(100);
                    LogUtil.print("serviceName:" + objectName);
                    observer.onCompleted(imageEntity);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    // 服务异常
                    LogUtil.print(serviceException.getRequestId());
                    LogUtil.print(serviceException.getErrorCode());
                    LogUtil.print(serviceException.getHostId());
                    LogUtil.print(serviceException.getRawMessage());
                }
                // Prefers the service error message, then the client error message, and otherwise
                // passes null.
                if (observer != null) {
                    observer.onError(serviceException != null ? serviceException.getMessage()
                            : clientException != null ? clientException.getMessage() : null);
                }
            }

        });

    }

    /**
     * A random UUID with a ".jpg" suffix, used whatever the source file's format.
     */
    private static String getName() {//生成oss需要够的名字。
        return UUID.randomUUID() + ".jpg";
    }
}
