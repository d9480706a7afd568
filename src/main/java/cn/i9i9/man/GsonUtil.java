package cn.i9i9.man;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON helpers of the analytics package: one shared Gson for hits and server replies.
 */
final class GsonUtil {

    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    /**
     * Joins the parts with the separator, e.g. ["a=1", "b=2"] and "," give "a=1,b=2".
     */
    static String join(List<String> parts, String sep) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) {
                builder.append(sep);
            }
            builder.append(part);
        }
        return builder.toString();
    }

    static String toJson(Object object) {
        return GSON.toJson(object);
    }

    static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
