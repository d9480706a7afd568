package com.biz.base;

import com.biz.http.ResponseJson;

/**
 * An error for the UI: the server code (or -1 when there is none) and the text to show. An empty
 * message means "no error" and is ignored by RxBaseActivity/RxBaseFragment.
 */
public class RestErrorInfo {
    public int code = -1;
    public String message;

    /**
     * The empty value pushed by BaseViewModel.clearError().
     */
    public RestErrorInfo() {
    }

    public RestErrorInfo(String message) {
        this.message = message;
    }

    public RestErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Copies the server code and msg of a response.
     */
    public RestErrorInfo(ResponseJson<?> json) {
        if (json != null) {
            this.code = json.code;
            this.message = json.msg;
        }
    }
}
