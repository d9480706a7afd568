/*
 * Turns a local file, asset name, drawable id, content or file Uri, or remote key into a string
 * URL or Uri for image loading. A Builder keeps a raw url and a scheme prefix (headDefault). The
 * load methods set the prefix only while isDefault is true, while assets(), content(), file(),
 * http() and drawable() fix it and clear isDefault. build() passes any url already containing
 * "://" through unchanged. It sends keys under an http prefix to the OSS repository's url or
 * privateUrl, and otherwise joins prefix and url. It then wraps the Builder in a new
 * LoadLocalImageUtil.
 */
package com.biz.app.oss;

import android.net.Uri;
import android.text.TextUtils;

import cn.torrelin.playermachine.repository.OssRepository;

import com.biz.app.R;
import com.biz.application.BaseApplication;
import com.biz.util.UrlUtils;

import java.io.File;
import java.net.URLEncoder;

public class LoadLocalImageUtil {
    /**
     * Reads the oss_bucket string resource through the application context.
     */
    public static String getOssBucketInfo() {
        return BaseApplication.getAppContext().getString(R.string.oss_bucket);
    }

    private Builder builder;

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public static Builder Builder() {
        return new Builder();
    }

    /**
     * Stores the loading and failure resource ids and the corner size, then returns this for
     * chaining; the imageOptions overloads set only some of these and leave the rest at their
     * previous values or 0.
     */
    public LoadLocalImageUtil imageOptionsWithDisplayer(int loadingId,
                                                        int failId, int roundedSize) {
        this.loadingId = loadingId;
        this.failId = failId;
        this.roundedSize = roundedSize;
        return this;
    }

    public LoadLocalImageUtil imageOptions(int loadingId,
                                           int failId) {
        this.loadingId = loadingId;
        this.failId = failId;
        return this;
    }

    public LoadLocalImageUtil imageOptions(int loadingId) {
        this.loadingId = loadingId;
        return this;
    }

    private int loadingId;
    private int failId;
    private int roundedSize;

    public static class Builder {
        public static final String HEAD_CONTENT = "content://";

        public static final String HEAD_FILE = "file://";

        public static final String HEAD_ASSETS = "asset://"
                + BaseApplication.getAppContext().getPackageName() + "/";

        public static final String HEAD_DRAWABLE = "res://"
                + BaseApplication.getAppContext().getPackageName() + "/";

        public String HEAD_HTTP = "http://";

        private String headDefault = HEAD_HTTP;

        private String url = "";

        // 已经设置默认头地址标示
        private boolean isDefault = true;

        /**
         * Cached result of build(); empty means not built yet.
         */
        public String imageLoadUrl = "";

        /**
         * When true, build() resolves http keys through privateUrl instead of url.
         */
        private boolean isPrivate = false;

        public ImageBackEnum imageBackEnum = ImageBackEnum.PRODUCT;

        public Builder() {
            HEAD_HTTP = "";
            if (TextUtils.isEmpty(HEAD_HTTP)) {
                HEAD_HTTP = headDefault;
            } else {
                HEAD_HTTP = UrlUtils.addEndSeparator(HEAD_HTTP);
            }
        }

        /**
         * Affects only later load(String) or http() calls, because headDefault copies HEAD_HTTP at
         * that moment.
         */
        public Builder setHead(String head) {
            HEAD_HTTP = UrlUtils.addEndSeparator(head);
            return this;
        }

        /**
         * A null url keeps the previous url, which is "" on a fresh Builder.
         */
        public Builder loadFile(String url) {
            if (isDefault) {
                headDefault = HEAD_FILE;
            }
            if (url != null) {
                this.url = url;
            }
            return this;
        }

        public Builder loadAssets(String url) {
            if (isDefault) {
                headDefault = HEAD_ASSETS;
            }
            this.url = url;
            return this;
        }

        public Builder load(File file) {
            if (isDefault) {
                headDefault = HEAD_FILE;
            }
            if (file != null) {
                url = file.getAbsolutePath();
            }
            return this;
        }

        /**
         * Returns an HttpBuilder rather than this Builder, so the chain must go through back() or
         * defaultBack() to reach build().
         */
        public HttpBuilder load(String url) {
            if (isDefault) {
                headDefault = HEAD_HTTP;
            }
            this.url = url;
            return new HttpBuilder(this);
        }

        public Builder load(Integer drawableId) {
            if (isDefault) {
                headDefault = HEAD_DRAWABLE;
            }
            url = "" + drawableId;
            return this;
        }

        public Builder isPrivate(boolean isPrivate) {
            this.isPrivate = isPrivate;
            return this;
        }

        /**
         * Only content and file schemes are taken, and only their path is stored; any other scheme
         * leaves both url and prefix as they were.
         */
        public Builder load(Uri uri) {
            if (uri != null) {
                if ("content".equals(uri.getScheme())) {
                    if (isDefault) {
                        headDefault = HEAD_CONTENT;
                    }
                    url = uri.getPath();
                } else if ("file".equals(uri.getScheme())) {
                    if (isDefault) {
                        headDefault = HEAD_FILE;
                    }
                    url = uri.getPath();
                }
            }
            return this;
        }

        /**
         * The explicit scheme setters clear isDefault, so later load calls keep this prefix
         * whatever source type they pass.
         */
        public Builder assets() {
            headDefault = HEAD_ASSETS;
            isDefault = false;
            return this;
        }

        public Builder content() {
            headDefault = HEAD_CONTENT;
            isDefault = false;
            return this;
        }

        public Builder file() {
            headDefault = HEAD_FILE;
            isDefault = false;
            return this;
        }

        public Builder http() {
            headDefault = HEAD_HTTP;
            isDefault = false;
            return this;
        }

        public Builder drawable() {
            headDefault = HEAD_DRAWABLE;
            isDefault = false;
            return this;
        }

        /**
         * Builds on first use and again whenever the cached result is still empty.
         */
        public String getImageLoadUrl() {
            if (TextUtils.isEmpty(imageLoadUrl)) {
                build();
            }
            return imageLoadUrl;
        }

        public Uri getImageLoadUri() {
            return getEncodeUri(getImageLoadUrl());
        }

        private Uri getEncodeUri(String url) {
            Uri uri;
            if (url.indexOf(HEAD_FILE) <= -1) {
                uri = Uri.parse(url);
            } else {
                try {
                    uri = Uri.parse(url.substring(0,
                            url.indexOf("://") + "://".length())
                            + URLEncoder.encode(url.substring(url
                                    .indexOf("://") + "://".length()), "utf-8").replace("%2F", "/"));
                } catch (Exception e) {
                    uri = Uri.parse(url);
                }
            }
            return uri;
        }

        public LoadLocalImageUtil build() {
            if (url != null && url.indexOf("://") > -1) {
                imageLoadUrl = url;
            } else {
                if (headDefault.indexOf("http") > -1) {
                    if (isPrivate) {
                        imageLoadUrl = OssRepository.Singleton.INSTANCE.getOssRepository().privateUrl(url);
                    } else {
                        imageLoadUrl = OssRepository.Singleton.INSTANCE.getOssRepository().url(url);
                    }
                } else {
                    imageLoadUrl = headDefault + url;
                }
            }
            LoadLocalImageUtil loadLocalImageUtil = new LoadLocalImageUtil();
            loadLocalImageUtil.setBuilder(this);
            return loadLocalImageUtil;
        }
    }

    public static class HttpBuilder {
        private Builder builder;

        public HttpBuilder(Builder builder) {
            this.builder = builder;
        }

        /**
         * Fixes the prefix through http(), so later load calls no longer change it, and returns
         * the same Builder.
         */
        public Builder back(ImageBackEnum imageBackEnum) {
            this.builder.http();
            return builder;
        }

        /**
         * Returns the same Builder with isDefault untouched, so later load calls can still change
         * the prefix.
         */
        public Builder defaultBack() {
            return builder;
        }

    }

    public enum ImageBackEnum {
        PRODUCT, USER
    }
}
