/*
 * Holds a JSON reply's status, message and typed result; isOk treats status 0 as success.
 */
package com.biz.app.ui.home.my;

public class ResponseBaiduJson<T> {

    public int status;
    public String message;
    public T result;

    public boolean isOk() {
        return status == 0;
    }

}
