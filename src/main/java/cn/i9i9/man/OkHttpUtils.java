/*
 * Talks to the behaviour backend through OkHttp with one shared client. It gets an access token by
 * signing the app key, device id and timestamp with the app secret, then posts batches of queued
 * events with that token. The token is stored in ManService, so isAuth, auth and work all use the
 * same value. UploadManager calls isAuth, then auth if needed, and only then work. A rejected
 * upload clears the token so the next run authenticates again. The debug or release host is used
 * unless the man.host system property overrides it.
 */
package cn.i9i9.man;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class OkHttpUtils {
    /**
     * Built lazily on the first getClient call and reused for every request after that.
     */
    private volatile OkHttpClient client;
    private static volatile OkHttpUtils okHttpUtils;

    private final static String HTTP_HOST = "https://behavior.example";
    private final static String HTTP_HOST_DEBUG = "https://behavior-test.example";

    /**
     * Double-checked locking. The volatile field makes sure other threads see a fully built
     * instance.
     */
    public static OkHttpUtils getInstance() {
        if (okHttpUtils == null) {
            synchronized (OkHttpUtils.class) {
                if (okHttpUtils == null) {
                    okHttpUtils = new OkHttpUtils();
                }
            }
        }
        return okHttpUtils;
    }

    /**
     * 获取可以使用的客户端
     */
    public OkHttpClient getClient() {
        if (client == null) {
            init();
        }
        return client;
    }

    /**
     * 设置授权信息
     */
    public void setAuthEntity(AuthEntity authEntity) {
        ManService.getInstance().setAuthEntity(authEntity);
    }

    /**
     * 是否授权，token需在10分钟以上才过期
     */
    public boolean isAuth() {
        // The token counts as valid only if it expires more than 600000 ms (10 minutes) after now.
        // With now at 1,000,000, a token expiring at 1,500,000 fails the check, so it is renewed
        // before it runs out.
        return ManService.getInstance().getAuthEntity() != null
                && !TextUtils.isEmpty(ManService.getInstance().getAuthEntity().accessToken)
                && ManService.getInstance().getAuthEntity().accessTokenExpireTimeMils > System.currentTimeMillis() + 10 * 60 * 1000;
    }

    /**
     * 初始化客户端，debug模式下添加日志拦截器
     */
    private void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Keeps at most 2 idle connections, each for up to 5 minutes.
        builder.connectionPool(new ConnectionPool(2, 5, TimeUnit.MINUTES));
        // The debug flag is read only here, so changing it after the client exists neither adds
        // nor removes logging.
        if (ManService.getInstance().isDebug()) {
            builder.addInterceptor(new LoggingInterceptor());
        }
        client = builder.build();
    }

    /**
     * 授权，获取token
     *
     * @return 是否授权成功
     */
    public synchronized boolean auth() {
        // The man.host system property, when set, replaces the host chosen from the debug flag.
        String url = System.getProperty("man.host", ManService.getInstance().isDebug() ? HTTP_HOST_DEBUG : HTTP_HOST) + "/auth/getToken";
        HttpUrl httpUrl = HttpUrl.parse(url);
        // The same ts is both signed and sent, so the server can rebuild the sign from the query
        // parameters.
        long ts = System.currentTimeMillis();
        httpUrl = httpUrl.newBuilder()
                .addQueryParameter("accessKey", ManService.getInstance().app_key)
                .addQueryParameter("sign", toSign(ManService.getInstance().app_key, ts + "", ManService.getInstance().getUuid(), ManService.getInstance().app_secret))
                .addQueryParameter("uniqueId", ManService.getInstance().getUuid())
                .addQueryParameter("ts", ts + "")
                .build();
        Request request = new Request.Builder()
                .addHeader("x-rpc-wrap", "1")
                .addHeader("content-type", "application/json;charset:utf-8")
                .url(httpUrl)
                .get()
                .build();
        // Try-with-resources closes the response. Any exception, including a parse failure, ends
        // in false.
        try (Response response = getClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                String data = response.body().string();
                Type type = new TypeToken<JsonResult<AuthEntity>>() {
                }.getType();
                JsonResult<AuthEntity> result = GsonUtil.fromJson(data, type);
                // The token is stored only on an ok result. A non-2xx or not-ok reply leaves the
                // current auth entity as it is.
                if (result.isOk()) {
                    OkHttpUtils.getInstance().setAuthEntity(result.data);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 上传用户行为，依赖于授权的结果，授权必须通过
     *
     * @param list 上传的用户行为
     * @return 是否上传成功
     */
    public boolean work(List<ManEntity> list) {
        // A stored auth entity is required: without one, reading authVersion throws before the
        // request is built.
        String url = System.getProperty("man.host", ManService.getInstance().isDebug() ? HTTP_HOST_DEBUG : HTTP_HOST) + "/userBehaviors";
        HttpUrl httpUrl = HttpUrl.parse(url);
        httpUrl = httpUrl.newBuilder()
                .addQueryParameter("av", ManService.getInstance().getAuthEntity().authVersion)
                .addQueryParameter("token", ManService.getInstance().getAuthEntity().accessToken)
                .build();
        List<Map<String, String>> datas = new ArrayList<>();

        // Each entity becomes {"data": manData, "version": manPara}, in list order. An empty list
        // posts "[]".
        for (ManEntity entity : list) {
            Map<String, String> data = new HashMap<>();
            data.put("data", entity.manData);
            data.put("version", entity.manPara);
            datas.add(data);
        }
        String dataStr = GsonUtil.toJson(datas);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dataStr);

        Request request = new Request.Builder()
                .addHeader("x-rpc-wrap", "1")
                .addHeader("content-type", "application/json;charset:utf-8")
                .url(httpUrl)
                .post(requestBody)
                .build();
        try (Response response = getClient().newCall(request).execute()) {
            // A non-2xx status returns false but keeps the token. Only a parsed reply that is not
            // ok clears it.
            if (response.isSuccessful()) {
                String data = response.body().string();
                Type type = new TypeToken<JsonResult<Integer>>() {
                }.getType();
                JsonResult<Integer> result = GsonUtil.fromJson(data, type);
                if (result.isOk()) {
                    return true;
                } else {
                    //上传且返回解析错误，需要重新获取token
                    getInstance().setAuthEntity(null);
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 测试使使用，直接以data作为类型
     */
    public boolean workTest(List<String> list) {
        // Like work, this needs a stored auth entity, but it posts each string as raw JSON and
        // omits the x-rpc-wrap header.
        String url = System.getProperty("man.host", ManService.getInstance().isDebug() ? HTTP_HOST_DEBUG : HTTP_HOST) + "/userBehaviors/upload";
        HttpUrl httpUrl = HttpUrl.parse(url);
        httpUrl = httpUrl.newBuilder()
                .addQueryParameter("av", ManService.getInstance().getAuthEntity().authVersion)
                .addQueryParameter("token", ManService.getInstance().getAuthEntity().accessToken)
                .build();

        JsonArray jsonArray = new JsonArray();
        for (String data : list) {
            // Each string must be valid JSON. This runs outside the try, so a malformed entry
            // throws out of the method before anything is sent.
            jsonArray.add(new JsonParser().parse(data));
        }
        String dataStr = jsonArray.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dataStr);

        Request request = new Request.Builder()
                .addHeader("content-type", "application/json;charset:utf-8")
                .url(httpUrl)
                .post(requestBody)
                .build();
        try (Response response = getClient().newCall(request).execute()) {
            // Success is judged by the HTTP status alone; the body of a 2xx reply is not read.
            if (response.isSuccessful()) {
                return true;
            } else {
                // Only a reply whose code is 14003 (a rejected token) clears the token. Other
                // failures keep it.
                JsonResult<?> result = GsonUtil.fromJson(response.body().string(), JsonResult.class);
                if (14003 == result.code) {
                    //上传且返回解析错误，需要重新获取token
                    getInstance().setAuthEntity(null);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 获取验签信息
     *
     * @param accessKey 分配的accessKey
     * @param ts        当前时间的毫秒数
     * @param uniqueId  设备唯一ID
     * @param appSecret 秘钥
     * @return 验签信息
     */
    private String toSign(String accessKey, String ts, String uniqueId, String appSecret) {
        // The secret is signed under the key token, e.g. k, 1000, u, s give MD5 of
        // "accessKey=k&ts=1000&uniqueId=u&token=s".
        return toMD5(String.format("accessKey=%s&ts=%s&uniqueId=%s&token=%s", accessKey, ts, uniqueId, appSecret));
    }


    private String toMD5(String str) {
        MessageDigest messageDigest = null;
        StringBuffer stringBuffer = new StringBuffer("");
        int num = 0;
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            messageDigest.update(str.getBytes());

            byte[] byteArray = messageDigest.digest();

            for (int i = 0; i < byteArray.length; i++) {
                // Turns a signed byte into 0..255, e.g. -1 becomes 255. Values below 16 get a
                // leading zero so each byte is exactly two hex digits (10 gives "0a", 255 gives
                // "ff"). The 16-byte digest becomes 32 lowercase characters.
                if (byteArray[i] < 0) {
                    num = byteArray[i] + 256;
                } else {
                    num = byteArray[i];
                }
                if (num < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(num));
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return stringBuffer.toString();
    }
}
