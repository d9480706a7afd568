/*
 * Keeps a single Alibaba Cloud OSS setup and uses it to upload files and build object URLs.
 * Creating the instance sets up the client configuration and starts a token request through
 * OssModel.getOssToken. A successful response fills the bucket, endpoint, URL head and an STS
 * credential provider. Every URL or upload call then builds a fresh OSSClient from whatever values
 * are current at that moment. Calls made before a token arrives use the initial field values and
 * the plain-text provider.
 */
package cn.torrelin.playermachine.repository

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.biz.app.oss.OssModel
import com.biz.application.BaseApplication
import com.biz.http.HttpErrorException
import com.biz.util.LogUtil

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class OssRepository {

    /**
     * Holds the one shared instance, created on first access; its init block starts the first
     * token request at that point.
     */
    object Singleton {
        val ossRepository: OssRepository = OssRepository()
    }

    /**
     * Subscription of the latest token request, kept so a new request can cancel the one still
     * running.
     */
    private var dispose: Disposable? = null

    /**
     * Bucket, endpoint and head are overwritten by each successful token response and read by
     * every URL and upload method.
     */
    private var bucket: String = ""
    private var endpoint: String = ""
    private var head: String = ""
    private var accessKeyId: String = ""
    private var accessKeySecret: String = ""
    /**
     * Shared by every OSSClient built in ossClient(), so these settings apply to all uploads and
     * signed URLs.
     */
    private val conf: ClientConfiguration = ClientConfiguration()

    /**
     * Replaced by an STS provider after each successful token fetch; ossClient() reads it at call
     * time.
     */
    private var credentialProvider: OSSCredentialProvider

    private val stsServer = "STS应用服务器地址，例如http://abc.com"

    init {
        // Connection and socket timeouts are 15 seconds each (15 * 1000 ms), with at most 5
        // concurrent requests and 2 retries on error.
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2

        // Built from the key fields before any token exists, so the property has a provider before
        // init() runs.
        credentialProvider = OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret)

        init()
    }

    /**
     * Fetches a token in the background and stores the bucket, endpoint, head and STS credentials;
     * a non-ok or empty response changes nothing.
     */
    fun init() {
        // Cancelling the earlier subscription stops an older response from overwriting newer
        // values.
        dispose?.dispose()
        dispose = OssModel.getOssToken()
            .subscribeOn(Schedulers.newThread())
            .observeOn(Schedulers.newThread())
            .subscribe({ json ->

                if (json.isOk && json.data != null) {
                    LogUtil.print("===" + json.data.bucketName)
                    bucket = json.data.bucketName
                    endpoint = json.data.endpoint
                    head = json.data.androidEndpoint
                    // Wraps the key id, secret, security token and expiration in a federation
                    // token, so later clients sign with these temporary credentials.
                    credentialProvider = OSSStsTokenCredentialProvider(
                        OSSFederationToken(
                            json.data.accessKeyId,
                            json.data.accessKeySecret,
                            json.data.securityToken,
                            json.data.expiration
                        )
                    )
                }

            }, {
                it.printStackTrace()
                // On error it requests again straight away, and the new call replaces the stored
                // subscription; the retries have no delay or limit.
                init()
            })
    }

    /**
     * Same update as init(), but reports the result: onNext receives true on success, and error
     * receives either the thrown error or an HttpErrorException built from a non-ok response. No
     * schedulers are set, so the callbacks run on the thread the token stream emits on.
     */
    fun init(onNext: Consumer<Boolean>, error: Consumer<Throwable>) {
        dispose?.dispose()
        dispose = OssModel.getOssToken()
            .subscribe({ json ->

                if (json.isOk && json.data != null) {
                    LogUtil.print("===" + json.data.bucketName)
                    bucket = json.data.bucketName
                    endpoint = json.data.endpoint
                    head = json.data.androidEndpoint
                    credentialProvider = OSSStsTokenCredentialProvider(
                        OSSFederationToken(
                            json.data.accessKeyId,
                            json.data.accessKeySecret,
                            json.data.securityToken,
                            json.data.expiration
                        )
                    )
                    onNext.accept(true)
                } else {
                    error.accept(HttpErrorException(json))
                }

            }, {
                error.accept(it)
            })
    }

    fun isGetKeyInfo() {}

    /**
     * A new client per call lets a refreshed endpoint or credential take effect without rebuilding
     * shared state.
     */
    private fun ossClient(): OSSClient {
        return OSSClient(
            BaseApplication.getAppContext(),
            endpoint,
            credentialProvider,
            conf
        )
    }

    /**
     * Plain string join with no signing; a head of H and objectName a/b.jpg give H/a/b.jpg.
     */
    fun url(objectName: String) = "$head/$objectName"

    fun publicUrl(objectName: String): String = ossClient().presignPublicObjectURL(bucket, objectName)

    /**
     * Expiry is 60*60*24 = 86400 seconds times 2500, which is 216,000,000 seconds, about 2500
     * days.
     */
    fun privateUrl(objectName: String): String =
        ossClient().presignConstrainedObjectURL(bucket, objectName, 60 * 60 * 24 * 2500.toLong())

    /**
     * putObject blocks the calling thread until the upload ends, so Android requires this to run
     * off the main thread.
     */
    fun uploadTask(objectName: String, path: String): PutObjectResult {
        LogUtil.print("---uploadTask: bucket:$bucket  objectName:$objectName  path:$path")
        // 构造上传请求。
        // bucket名称,上传文件到OSS时需要指定包含文件后缀在内的完整路径，例如abc/efg/123.jpg
        val put = PutObjectRequest(bucket, objectName, path)

        return ossClient().putObject(put)//同步上传文件
    }

    /**
     * Returns at once; the result or failure arrives through completedCallback, and the returned
     * task can be used to cancel or wait.
     */
    fun uploadTask(
        objectName: String, path: String,
        completedCallback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>
    ): OSSAsyncTask<PutObjectResult> {
        // 构造上传请求。
        val put = PutObjectRequest(bucket, objectName, path)

        return ossClient().asyncPutObject(put, completedCallback)//异步上传文件，并在回调中返回信息
    }

    fun uploadTask(
        objectName: String, path: String, progressCallback: OSSProgressCallback<PutObjectRequest>,
        completedCallback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>
    ): OSSAsyncTask<PutObjectResult> {
        // 构造上传请求。
        val put = PutObjectRequest(bucket, objectName, path)
        // Progress is reported per request, so it must be set before the request is handed to the
        // client.
        put.progressCallback = progressCallback
        return ossClient().asyncPutObject(put, completedCallback)//异步上传文件，并在回调中返回信息
    }

}
