// Stand-in for the delivery app's backend server: one request as the endpoints see it.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The parameters of a request, merged from the query string and the JSON body (the body wins), as
 * PROTOCOL.md says, plus the `token` header and the base URL the server answers on.
 */
public class Call {
    public final JsonObject params;
    /** The raw JSON body, null when there was none. */
    public final JsonElement body;
    /** Value of the `token` header, null when absent. */
    public final String token;
    public final String baseUrl;

    public Call(JsonObject params, JsonElement body, String token, String baseUrl) {
        this.params = params;
        this.body = body;
        this.token = token;
        this.baseUrl = baseUrl;
    }

    public boolean has(String key) {
        JsonElement e = params.get(key);
        return e != null && !e.isJsonNull();
    }

    /** The value as a string, null when absent (an array or object is given as its JSON text). */
    public String str(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The trimmed value, "" when absent. */
    public String text(String key) {
        String s = str(key);
        return s == null ? "" : s.trim();
    }

    public long lng(String key, long def) {
        try {
            return has(key) ? params.get(key).getAsLong() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    public int integer(String key, int def) {
        try {
            return has(key) ? params.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    public double dbl(String key, double def) {
        try {
            return has(key) ? params.get(key).getAsDouble() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The value as a JSON array, an empty one when absent or not an array. */
    public JsonArray array(String key) {
        JsonElement e = params.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
