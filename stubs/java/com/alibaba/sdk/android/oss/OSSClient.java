/*
 * Stand-in for the Aliyun OSS SDK: OSSClient. An upload is a plain HTTP PUT of the file to
 * endpoint/bucket/key (the backend stand-in keeps it there and serves it on GET at the same path);
 * object URLs are that same address, unsigned. Async uploads run on one worker thread.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OSSClient {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "oss-stub-worker");
        thread.setDaemon(true);
        return thread;
    });

    private final String endpoint;
    private final ClientConfiguration conf;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this(context, endpoint, credentialProvider, new ClientConfiguration());
    }

    /**
     * The context and credential provider are ignored, so nothing is signed, unlike the SDK's
     * client, which signs each request with the provider's credentials.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.conf = conf;
    }

    public String presignPublicObjectURL(String bucketName, String objectKey) {
        return objectUrl(bucketName, objectKey);
    }

    /**
     * The same plain address as presignPublicObjectURL: nothing is signed and nothing expires.
     */
    public String presignConstrainedObjectURL(String bucketName, String objectKey, long expiredTimeInSeconds) throws ClientException {
        return objectUrl(bucketName, objectKey);
    }

    /**
     * Sends the file and blocks until the server answers. The ETag is the server's, or else the
     * upper-case MD5 of the bytes sent.
     */
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        String url = objectUrl(request.getBucketName(), request.getObjectKey());
        HttpURLConnection connection = null;
        try {
            File file = new File(request.getUploadFilePath());
            long total = file.length();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(conf.getConnectionTimeout());
            connection.setReadTimeout(conf.getSocketTimeout());
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            String contentType = URLConnection.guessContentTypeFromName(request.getObjectKey());
            connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/octet-stream");
            OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    md5.update(buffer, 0, n);
                    sent += n;
                    if (progress != null) {
                        progress.onProgress(request, sent, total);
                    }
                }
            }
            int status = connection.getResponseCode();
            String requestId = connection.getHeaderField("x-oss-request-id");
            if (status < 200 || status >= 300) {
                String body = readBody(connection.getErrorStream());
                throw new ServiceException("HTTP " + status + " " + connection.getResponseMessage(),
                        String.valueOf(status), requestId, new URL(url).getHost(), body);
            }
            readBody(connection.getInputStream());
            String eTag = connection.getHeaderField("ETag");
            if (eTag == null) {
                eTag = hex(md5.digest());
            }
            return new PutObjectResult(eTag.replace("\"", ""), requestId != null ? requestId : UUID.randomUUID().toString());
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new ClientException(e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Runs putObject on the worker thread and reports the outcome to the callback there.
     */
    public OSSAsyncTask<PutObjectResult> asyncPutObject(PutObjectRequest request,
                                                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // The single worker ignores maxConcurrentRequest, while the SDK's client lets up to that
        // many requests run at once.
        Future<PutObjectResult> future = EXECUTOR.submit(() -> {
            try {
                PutObjectResult result = putObject(request);
                if (callback != null) {
                    callback.onSuccess(request, result);
                }
                return result;
            } catch (ClientException e) {
                if (callback != null) {
                    callback.onFailure(request, e, null);
                }
            } catch (ServiceException e) {
                if (callback != null) {
                    callback.onFailure(request, null, e);
                }
            }
            return null;
        });
        return new OSSAsyncTask<>(future);
    }

    private String objectUrl(String bucketName, String objectKey) {
        return endpoint + "/" + bucketName + "/" + objectKey;
    }

    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
