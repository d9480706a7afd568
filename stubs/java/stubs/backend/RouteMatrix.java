// Stand-in for Baidu's route-matrix web service (GET /routematrix/v2/riding): the riding distance and
// time from the origin to each destination, computed as the route-search stand-in (RoutePlanSearch)
// computes a bike route. It checks no key. A plain socket server on loopback, since the app's request
// carries a raw '|' that the JDK's HttpServer refuses; the backend stand-in starts and stops it.
package stubs.backend;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class RouteMatrix {

    private static final String PATH = "/routematrix/v2/riding";

    private final ServerSocket socket;

    RouteMatrix() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "routematrix-stub");
        thread.setDaemon(true);
        thread.start();
    }

    String host() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** One request per connection: GET PATH?query answers 200 with the reply, any other path 404. */
    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String target = in.readLine().split(" ")[1];
                while (!in.readLine().isEmpty()) {
                    // the headers are skipped
                }
                int q = target.indexOf('?');
                boolean found = PATH.equals(q < 0 ? target : target.substring(0, q));
                byte[] body = (found ? riding(q < 0 ? "" : target.substring(q + 1)) : "").getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: application/json; charset=utf-8"
                        + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            } catch (IOException | RuntimeException e) {
                // closed, or a broken request: on to the next
            }
        }
    }

    /**
     * The reply to origins "lat,lng" and destinations "lat,lng|lat,lng|...": status 0 and one
     * row per destination in the order given (metres, seconds), or status 2 for a bad parameter.
     */
    static String riding(String rawQuery) {
        JsonObject reply = new JsonObject();
        try {
            Map<String, String> params = BackendServer.query(rawQuery);
            LatLng origin = point(params.get("origins"));
            JsonArray rows = new JsonArray();
            for (String destination : params.get("destinations").split("\\|")) {
                int metres = (int) DistanceUtil.getDistance(origin, point(destination));
                int seconds = (int) (metres / RoutePlanSearch.BIKE_SPEED);
                JsonObject row = new JsonObject();
                row.add("distance", item(metres + "米", metres));
                row.add("duration", item(seconds / 60 + "分钟", seconds));
                rows.add(row);
            }
            reply.addProperty("status", 0);
            reply.addProperty("message", "成功");
            reply.add("result", rows);
        } catch (RuntimeException | UnsupportedEncodingException e) {
            reply.addProperty("status", 2);
            reply.addProperty("message", "参数错误");
        }
        return reply.toString();
    }

    private static LatLng point(String latLng) {
        String[] parts = latLng.split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException(latLng);
        }
        return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    private static JsonObject item(String text, int value) {
        JsonObject item = new JsonObject();
        item.addProperty("text", text);
        item.addProperty("value", value);
        return item;
    }
}
