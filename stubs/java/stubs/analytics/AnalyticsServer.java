// Stand-in for the behaviour-analytics server that cn.i9i9.man.OkHttpUtils talks to: plain HTTP on
// loopback with GET /auth/getToken, POST /userBehaviors and POST /userBehaviors/upload.
package stubs.analytics;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out tokens to callers that sign with the app secret and stores the hits sent with a valid
 * token. Replies use the JsonResult envelope {code, msg, data}; 200 is the only ok code.
 * Settings: stub.analytics.accessKey, stub.analytics.appSecret (the pair the app initialises
 * ManService with) and stub.analytics.tokenTtlMs (token lifetime, default two hours).
 */
public final class AnalyticsServer {

    /** Unknown accessKey or missing parameters. */
    public static final int CODE_BAD_KEY = 14001;
    /** The sign does not match. */
    public static final int CODE_BAD_SIGN = 14002;
    /** Unknown or expired token, or a wrong auth version; the client must fetch a new token. */
    public static final int CODE_BAD_TOKEN = 14003;
    /** The body is not the expected JSON. */
    public static final int CODE_BAD_BODY = 14004;

    public static final String AUTH_VERSION = "1";

    private final HttpServer server;
    private final String accessKey;
    private final String appSecret;
    private final long tokenTtlMs;
    private final Gson gson = new Gson();
    /** token -> expiry time in epoch milliseconds. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final List<String> hits = new ArrayList<>();
    private final AtomicInteger tokensIssued = new AtomicInteger();
    private final AtomicInteger rejected = new AtomicInteger();

    private AnalyticsServer(HttpServer server) {
        this.server = server;
        this.accessKey = System.getProperty("stub.analytics.accessKey", "man-key");
        this.appSecret = System.getProperty("stub.analytics.appSecret", "man-secret");
        this.tokenTtlMs = Long.parseLong(System.getProperty("stub.analytics.tokenTtlMs", "7200000"));
    }

    /**
     * Starts the server on 127.0.0.1; port 0 picks a free port.
     */
    public static AnalyticsServer start(int port) {
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            AnalyticsServer analyticsServer = new AnalyticsServer(httpServer);
            httpServer.createContext("/", analyticsServer::handle);
            httpServer.start();
            return analyticsServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the man.host setting, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The "data" strings (PushMessage JSON) received on /userBehaviors, in arrival order. */
    public List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    public int getTokensIssued() {
        return tokensIssued.get();
    }

    /** Requests answered with a non-ok code (bad key, sign, token or body). */
    public int getRejectedCount() {
        return rejected.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if ("/auth/getToken".equals(path) && "GET".equals(method)) {
                getToken(exchange, query);
            } else if ("/userBehaviors".equals(path) && "POST".equals(method)) {
                userBehaviors(exchange, query);
            } else if ("/userBehaviors/upload".equals(path) && "POST".equals(method)) {
                upload(exchange, query);
            } else {
                send(exchange, 404, result(404, "not found", null));
            }
        } finally {
            exchange.close();
        }
    }

    private void getToken(HttpExchange exchange, Map<String, String> query) throws IOException {
        String key = query.get("accessKey");
        String sign = query.get("sign");
        String uniqueId = query.get("uniqueId");
        String ts = query.get("ts");
        if (!accessKey.equals(key) || isEmpty(sign) || isEmpty(uniqueId) || isEmpty(ts)) {
            reject(exchange, 200, CODE_BAD_KEY, "invalid accessKey or parameters");
            return;
        }
        String expected = md5(String.format("accessKey=%s&ts=%s&uniqueId=%s&token=%s", key, ts, uniqueId, appSecret));
        if (!expected.equals(sign)) {
            reject(exchange, 200, CODE_BAD_SIGN, "sign error");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long expire = System.currentTimeMillis() + tokenTtlMs;
        tokens.put(token, expire);
        tokensIssued.incrementAndGet();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessToken", token);
        data.put("accessTokenExpireTimeMils", expire);
        data.put("authVersion", AUTH_VERSION);
        send(exchange, 200, result(200, "ok", data));
    }

    private void userBehaviors(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!isTokenValid(query)) {
            // HTTP 200 with a non-ok code: the client drops its token only for a parsed reply.
            reject(exchange, 200, CODE_BAD_TOKEN, "token invalid");
            return;
        }
        List<String> received = new ArrayList<>();
        try {
            // [{"data": "<PushMessage JSON>", "version": "1"}, ...]
            JsonArray array = JsonParser.parseString(readBody(exchange)).getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject item = element.getAsJsonObject();
                received.add(item.get("data").getAsString());
            }
        } catch (RuntimeException e) {
            reject(exchange, 200, CODE_BAD_BODY, "bad body");
            return;
        }
        synchronized (hits) {
            hits.addAll(received);
        }
        send(exchange, 200, result(200, "ok", received.size()));
    }

    private void upload(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!isTokenValid(query)) {
            // The client reads the code from the body of a failed reply; 14003 is not a valid HTTP
            // status, so the code travels in the body.
            reject(exchange, 401, CODE_BAD_TOKEN, "token invalid");
            return;
        }
        JsonArray array;
        try {
            // A JSON array of PushMessage objects; they are counted, not kept.
            array = JsonParser.parseString(readBody(exchange)).getAsJsonArray();
            for (JsonElement element : array) {
                element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            reject(exchange, 400, CODE_BAD_BODY, "bad body");
            return;
        }
        send(exchange, 200, result(200, "ok", array.size()));
    }

    private boolean isTokenValid(Map<String, String> query) {
        Long expire = tokens.get(String.valueOf(query.get("token")));
        return expire != null && expire > System.currentTimeMillis() && AUTH_VERSION.equals(query.get("av"));
    }

    private void reject(HttpExchange exchange, int status, int code, String msg) throws IOException {
        rejected.incrementAndGet();
        send(exchange, status, result(code, msg, null));
    }

    private String result(int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return gson.toJson(map);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
