package com.biz.app.dao;

/**
 * Entity mapped to table "CONFIG_BEAN": one cached JSON payload per id, grouped by type
 * (init info, upgrade info, login name, track points).
 */
public class ConfigBean {

    /** Not-null value. */
    private String id;
    private String type;
    private String cache;
    private String key;
    private Long ts;
    private String userId;

    public ConfigBean() {
    }

    public ConfigBean(String id, String type, String cache, String key, Long ts, String userId) {
        this.id = id;
        this.type = type;
        this.cache = cache;
        this.key = key;
        this.ts = ts;
        this.userId = userId;
    }

    /** Not-null value. */
    public String getId() {
        return id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
