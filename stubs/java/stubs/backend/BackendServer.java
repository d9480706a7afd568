// Stand-in for the delivery app's backend server: plain HTTP on loopback with every api_* endpoint
// at the path res/values/api_strings.xml gives it, the OSS object store and the pay QR codes.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import stubs.backend.BackendState.Order;
import stubs.backend.BackendState.Rider;
import stubs.backend.BackendState.Ticket;
import stubs.backend.BackendState.TrackReport;

/**
 * Every reply is HTTP 200 with the envelope {code, ts, data, msg, traceId, execTime}. Parameters
 * come from the query string and the JSON body (merged, the body wins). Besides the api_* paths it
 * serves PUT/GET /oss/&lt;bucket&gt;/&lt;key&gt; (the object store the OSS client uploads to), GET
 * /pay/qr/&lt;deliveryCode&gt;.png (the merchant QR code native pay hands out) and GET
 * /pay/native/&lt;deliveryCode&gt; (the link in that code, which the customer's wallet opens to pay).
 * Beside it, on a port of its own, runs the route-matrix stand-in ({@link RouteMatrix}).
 * Settings: stub.backend.strings, the api_strings.xml to read the paths from.
 */
public final class BackendServer {

    private static final String SEED = "/backend-seed.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state;
    private final Map<String, Endpoints.Handler> routes = new HashMap<>();
    private final Endpoints endpoints;
    private final Gson gson = new Gson();
    private final RouteMatrix routeMatrix;

    private BackendServer(int port) throws IOException {
        state = BackendState.load(SEED);
        endpoints = new Endpoints(state);
        Map<String, String> paths = readPaths(System.getProperty("stub.backend.strings", "src/main/res/values/api_strings.xml"));
        Map<String, Endpoints.Handler> handlers = endpoints.handlers();
        if (!paths.keySet().equals(handlers.keySet())) {
            throw new IllegalStateException("api_* strings and endpoints differ: strings " + paths.keySet()
                    + ", endpoints " + handlers.keySet());
        }
        for (Map.Entry<String, String> e : paths.entrySet()) {
            routes.put(e.getValue(), handlers.get(e.getKey()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        routeMatrix = new RouteMatrix();
    }

    /** Starts on the port (0 = a free one). */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The value for the routematrix.host setting: "http://127.0.0.1:&lt;its port&gt;". */
    public String routeMatrixHost() {
        return routeMatrix.host();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        routeMatrix.stop();
    }

    /** The live state; read it while holding its lock if the app is running. */
    public BackendState state() {
        return state;
    }

    public Order order(String deliveryCode) {
        synchronized (state) {
            return state.order(deliveryCode);
        }
    }

    public Rider rider(String userIdOrName) {
        synchronized (state) {
            return state.rider(userIdOrName);
        }
    }

    public List<Ticket> tickets() {
        synchronized (state) {
            return new ArrayList<>(state.tickets);
        }
    }

    public List<TrackReport> trackReports() {
        synchronized (state) {
            return new ArrayList<>(state.trackReports);
        }
    }

    /** The last SMS code sent to the phone, null when none. */
    public String sentCode(String tel) {
        synchronized (state) {
            return state.sentCodes.get(tel);
        }
    }

    /** The bytes stored under "&lt;bucket&gt;/&lt;key&gt;", null when none. */
    public byte[] ossObject(String bucketAndKey) {
        synchronized (state) {
            return state.ossObjects.get(bucketAndKey);
        }
    }

    /** Reads name -> value of the api_* strings whose value is a path. */
    static Map<String, String> readPaths(String file) {
        Map<String, String> paths = new LinkedHashMap<>();
        try {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(file)).getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element e = (Element) strings.item(i);
                String name = e.getAttribute("name");
                String value = e.getTextContent().trim();
                if (name.startsWith("api_") && value.startsWith("/")) {
                    paths.put(name, value);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the api_* strings from " + file, e);
        }
        return paths;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/oss/")) {
                oss(exchange, path.substring("/oss/".length()));
            } else if (path.startsWith("/pay/qr/") && path.endsWith(".png")) {
                qrCode(exchange, path.substring("/pay/qr/".length(), path.length() - ".png".length()));
            } else if (path.startsWith("/pay/native/")) {
                String code = path.substring("/pay/native/".length());
                answer(exchange, System.currentTimeMillis(), () -> endpoints.walletPays(code));
            } else {
                api(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String path) throws IOException {
        long startTime = System.currentTimeMillis();
        Endpoints.Handler handler = routes.get(path);
        if (handler == null) {
            answer(exchange, startTime, () -> Reply.fail(404, "no such endpoint: " + path));
            return;
        }
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> e : query(exchange.getRequestURI().getRawQuery()).entrySet()) {
            params.add(e.getKey(), new JsonPrimitive(e.getValue()));
        }
        JsonElement body = null;
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                body = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                answer(exchange, startTime, () -> Reply.fail(400, "the body is not JSON"));
                return;
            }
            if (body.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            }
        }
        Call call = new Call(params, body, exchange.getRequestHeaders().getFirst("token"), baseUrl());
        answer(exchange, startTime, () -> handler.handle(call));
    }

    /** The decoded name -> value pairs of a raw query string, in order (none for null). */
    static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                pairs.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return pairs;
    }

    private interface Action {
        Reply run();
    }

    /** Runs the action under the state lock and writes the envelope. */
    private void answer(HttpExchange exchange, long startTime, Action action) throws IOException {
        Reply reply;
        try {
            synchronized (state) {
                reply = action.run();
            }
        } catch (Endpoints.Refusal r) {
            reply = r.reply;
        } catch (RuntimeException e) {
            reply = Reply.fail(500, "server error: " + e);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", reply.code);
        envelope.addProperty("ts", System.currentTimeMillis());
        envelope.add("data", gson.toJsonTree(reply.data));
        envelope.addProperty("msg", reply.msg);
        envelope.addProperty("traceId", UUID.randomUUID().toString().replace("-", ""));
        envelope.addProperty("execTime", System.currentTimeMillis() - startTime);
        send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** PUT stores the object (answering its MD5 as ETag), GET serves it. */
    private void oss(HttpExchange exchange, String bucketAndKey) throws IOException {
        int slash = bucketAndKey.indexOf('/');
        String bucket = slash < 0 ? bucketAndKey : bucketAndKey.substring(0, slash);
        // A foreign bucket or an empty key gets a 404 with a plain-text body in this stub, unlike
        // OSS, which answers errors with an XML document that carries the error code.
        if (slash < 0 || slash == bucketAndKey.length() - 1 || !bucket.equals(state.oss.bucketName)) {
            send(exchange, 404, "text/plain", "NoSuchBucket or empty key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method)) {
            byte[] bytes = readAll(exchange.getRequestBody());
            synchronized (state) {
                state.ossObjects.put(bucketAndKey, bytes);
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            send(exchange, 200, "text/plain", new byte[0]);
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] bytes = ossObject(bucketAndKey);
            if (bytes == null) {
                send(exchange, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(bucketAndKey), "HEAD".equals(method) ? null : bytes);
            }
        } else {
            // DELETE and any other method besides PUT, GET and HEAD get 405 in this stub, while
            // OSS also supports deleting an object.
            send(exchange, 405, "text/plain", new byte[0]);
        }
    }

    /** The merchant QR code of an order native pay was asked for, as a PNG. */
    private void qrCode(HttpExchange exchange, String deliveryCode) throws IOException {
        String link;
        synchronized (state) {
            link = endpoints.payLink(deliveryCode, baseUrl());
        }
        if (link == null) {
            send(exchange, 404, "text/plain", "no QR code for this order".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } catch (WriterException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (bytes == null || bytes.length == 0) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return k.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the stand-in on the port given (default 8090) until the process is stopped. */
    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend stand-in on " + backend.baseUrl() + ", route matrix on " + backend.routeMatrixHost());
    }
}
