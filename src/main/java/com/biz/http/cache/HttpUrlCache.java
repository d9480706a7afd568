package com.biz.http.cache;

import android.content.Context;

import com.biz.application.BaseApplication;
import com.biz.http.R;
import com.biz.util.GsonUtil;
import com.biz.util.Lists;
import com.biz.util.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Base URLs of the backend; requests use the first one. The list is kept in memory and in the
 * preferences file "http_url_cache". With nothing saved, it is the single entry of the string
 * resource http_default_host.
 */
public class HttpUrlCache {
    private static final String FILE = "http_url_cache";
    private static final String KEY_URLS = "urls";
    private static final HttpUrlCache INSTANCE = new HttpUrlCache();

    private List<String> urls;

    public static HttpUrlCache getInstance() {
        return INSTANCE;
    }

    /**
     * A copy of the list, never empty.
     */
    public synchronized List<String> copyUrlList() {
        if (urls == null) {
            Context context = BaseApplication.getAppContext();
            List<String> saved = GsonUtil.fromJson(SharedPreferencesUtil.get(context, FILE, KEY_URLS), new TypeToken<List<String>>() {
            }.getType());
            urls = saved == null || saved.isEmpty() ? defaultList(context) : saved;
        }
        return new ArrayList<>(urls);
    }

    /**
     * Replaces the whole list; a null or empty list restores the default. The list is the same for
     * every network, so routerMac does not select a separate list.
     */
    public synchronized void saveUrlList(List<String> urlList, String routerMac) {
        Context context = BaseApplication.getAppContext();
        if (urlList == null || urlList.isEmpty()) {
            urls = defaultList(context);
            SharedPreferencesUtil.remove(context, FILE, KEY_URLS);
        } else {
            urls = new ArrayList<>(urlList);
            SharedPreferencesUtil.set(context, FILE, KEY_URLS, GsonUtil.toJson(urls));
        }
    }

    private static List<String> defaultList(Context context) {
        return Lists.newArrayList(context.getString(R.string.http_default_host));
    }
}
