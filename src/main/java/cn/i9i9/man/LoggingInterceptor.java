package cn.i9i9.man;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and its response; OkHttpUtils adds it to the client in debug mode only.
 */
class LoggingInterceptor implements Interceptor {

    private static final String TAG = "ManHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url() + " " + body);

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1000000;
        // peekBody leaves the body unread for the caller.
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms) "
                + response.peekBody(1024 * 1024).string());
        return response;
    }
}
