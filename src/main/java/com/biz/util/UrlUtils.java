package com.biz.util;

/**
 * URL text helpers.
 */
public class UrlUtils {
    /**
     * The URL with a trailing "/"; null or empty stays as it is.
     */
    public static String addEndSeparator(String url) {
        if (url == null || url.isEmpty() || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }
}
