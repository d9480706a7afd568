/*
 * Generic envelope for server replies: response code, timestamp and typed data carry @Expose,
 * while msg, traceId and execTime do not. Success means code 0 or 200.
 */
package com.biz.http;

import com.biz.util.GsonUtil;
import com.google.gson.annotations.Expose;

/**
 * <p>描述：服务器返回的数据结构</p>
 */
public final class ResponseJson<T> {
    /**
     * 服务器返回的响应码
     */
    @Expose
    public int code = -1;
    /**
     * 时间戳
     */
    @Expose
    public long ts = 0;
    /**
     * 服务器返回的具体数据
     */
    @Expose
    public T data;


    public String msg;
    public String traceId;
    public long execTime;

    /**
     * The default code of -1 counts as a failure, for example when the reply carries no code.
     */
    public boolean isOk() {
        return code == 0 || isOk200();//兼容 0 和 200
    }

    public boolean isOk200() {
        return code == 200;
    }


    public String toJsonString() {
        return GsonUtil.toJson(this);
    }
}
