package com.biz.http;

import android.support.annotation.StringRes;

import com.biz.application.BaseApplication;
import com.biz.http.cache.HttpUrlCache;
import com.biz.http.dispatcher.DispatcherUtil;
import com.biz.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One backend call, built by chaining and run by {@link #requestPI()}.
 * <p>
 * Every chain method changes this object and returns it, so a subclass created by its own builder()
 * stays the object whose requestPI() runs. The URL is the first base URL (headUrl, else
 * HttpUrlCache) plus the path; userId, deviceId and the public parameters go into the query string
 * unless isAddUrlPara(false); the token from LocationCache goes into the "token" header. REST_POST
 * sends a JSON body, GET sends the body fields as query parameters. The reply is parsed with Gson
 * into the type given to setToJsonType and emitted whatever its code.
 */
public class Request<T> {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private RestMethodEnum restMethod = RestMethodEnum.REST_POST;
    private boolean https = false;
    private int connectTime = 30;
    private int readTime = 30;
    @StringRes
    private int urlRes;
    private String url;
    private boolean isAddUrlPara = true;
    private List<String> headUrl;
    private final Map<String, Object> body = new LinkedHashMap<>();
    private String rawBody;
    private final Map<String, String> publicPara = new LinkedHashMap<>();
    private String userId;
    private Type toJsonType;

    public Request() {
    }

    public static <T> Request<T> builder() {
        return new Request<>();
    }

    /**
     * Scheme used for a base URL written without one; a base written with "http://" keeps it.
     */
    public Request<T> https(boolean https) {
        this.https = https;
        return this;
    }

    /**
     * Connect timeout in seconds.
     */
    public Request<T> connectTime(int connectTime) {
        this.connectTime = connectTime;
        return this;
    }

    /**
     * Read timeout in seconds.
     */
    public Request<T> readTime(int readTime) {
        this.readTime = readTime;
        return this;
    }

    public Request<T> restMethod(RestMethodEnum restMethod) {
        this.restMethod = restMethod;
        return this;
    }

    /**
     * The path from a string resource (starting with '/'), appended to the base URL.
     */
    public Request<T> url(@StringRes int urlRes) {
        this.urlRes = urlRes;
        this.url = null;
        return this;
    }

    /**
     * A full "http..." URL used as it is, or a path appended to the base URL.
     */
    public Request<T> url(String url) {
        this.url = url;
        this.urlRes = 0;
        return this;
    }

    /**
     * false: no userId, deviceId or public parameters in the query string.
     */
    public Request<T> isAddUrlPara(boolean isAddUrlPara) {
        this.isAddUrlPara = isAddUrlPara;
        return this;
    }

    /**
     * Base URLs used instead of HttpUrlCache's list; the first one is used.
     */
    public Request<T> headUrl(List<String> headUrl) {
        this.headUrl = headUrl;
        return this;
    }

    public Request<T> addBody(String key, Object value) {
        body.put(key, value);
        return this;
    }

    /**
     * A JSON string sent as the body as it is, instead of the addBody(key, value) fields.
     */
    public Request<T> addBody(String json) {
        this.rawBody = json;
        return this;
    }

    public Request<T> addPublicPara(String key, String value) {
        publicPara.put(key, value);
        return this;
    }

    public Request<T> userId(String userId) {
        this.userId = userId;
        return this;
    }

    public Request<T> setToJsonType(Type type) {
        this.toJsonType = type;
        return this;
    }

    /**
     * Cold: the call runs on each subscription, on the subscriber's thread.
     */
    public Observable<T> requestPI() {
        return Observable.fromCallable(this::execute);
    }

    private T execute() throws Exception {
        okhttp3.Request request = buildRequest();
        OkHttpClient client = DispatcherUtil.getClient().newBuilder()
                .connectTimeout(connectTime, TimeUnit.SECONDS)
                .readTimeout(readTime, TimeUnit.SECONDS)
                .build();
        ResponseHttpResult result = new ResponseHttpResult();
        int httpCode;
        String httpMessage;
        boolean successful;
        try (Response response = client.newCall(request).execute()) {
            httpCode = response.code();
            httpMessage = response.message();
            successful = response.isSuccessful();
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                result.body = responseBody.string();
            }
            String traceId = response.header("traceId");
            if (traceId != null) {
                result.traceId = traceId;
            }
        }
        if (HttpConfig.isLog()) {
            LogUtil.print(request.method() + " " + request.url() + " -> " + httpCode + " " + result.body);
        }
        T value = null;
        try {
            value = GSON.fromJson(result.body, getType());
        } catch (RuntimeException e) {
            if (successful) {
                throw e;
            }
        }
        if (value == null) {
            if (successful) {
                throw new IOException("Empty response from " + request.url());
            }
            ResponseJson<Object> json = new ResponseJson<>();
            json.code = httpCode;
            json.msg = ("HTTP " + httpCode + " " + (httpMessage == null ? "" : httpMessage)).trim();
            json.traceId = result.traceId;
            throw new HttpErrorException(json);
        }
        if (value instanceof ResponseJson) {
            ResponseJson json = (ResponseJson) value;
            if (json.traceId == null || json.traceId.isEmpty()) {
                json.traceId = result.traceId;
            }
        }
        return value;
    }

    private Type getType() {
        return toJsonType != null ? toJsonType : new TypeToken<ResponseJson<Object>>() {
        }.getType();
    }

    private okhttp3.Request buildRequest() throws IOException {
        String fullUrl = getFullUrl();
        HttpUrl httpUrl = HttpUrl.parse(fullUrl);
        if (httpUrl == null) {
            throw new IOException("Bad URL: " + fullUrl);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (isAddUrlPara) {
            if (userId != null) {
                urlBuilder.addQueryParameter("userId", userId);
            }
            String deviceId = ParaAndroidConfig.getInstance().deviceId;
            if (deviceId != null) {
                urlBuilder.addQueryParameter("deviceId", deviceId);
            }
            for (Map.Entry<String, String> entry : publicPara.entrySet()) {
                if (entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        if (restMethod == RestMethodEnum.GET) {
            for (Map.Entry<String, Object> entry : body.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build());
        String token = LocationCache.getInstance().getAuthToken();
        if (token != null && !token.isEmpty()) {
            builder.header("token", token);
        }
        if (restMethod == RestMethodEnum.GET) {
            builder.get();
        } else {
            String json = rawBody != null ? rawBody : GSON.toJson(body);
            builder.post(RequestBody.create(MEDIA_TYPE_JSON, json));
        }
        return builder.build();
    }

    private String getFullUrl() {
        String path = url;
        if (path == null) {
            path = urlRes != 0 ? BaseApplication.getAppContext().getString(urlRes) : "";
        }
        if (path.startsWith("http")) {
            return path;
        }
        List<String> heads = headUrl != null && !headUrl.isEmpty() ? headUrl : HttpUrlCache.getInstance().copyUrlList();
        String base = heads.get(0).trim();
        if (!base.contains("://")) {
            base = (https ? "https://" : "http://") + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (!path.isEmpty() && !path.startsWith("/")) {
            path = "/" + path;
        }
        return base + path;
    }
}
