package com.biz.http;

/**
 * Carries a response that callers treat as a failure. The response object is kept as it is (not
 * copied), so code and msg written onto it later are what getMessage() and readers see.
 */
public class HttpErrorException extends RuntimeException {
    private final ResponseJson responseJson;

    public HttpErrorException(ResponseJson<?> responseJson) {
        super(responseJson == null ? null : responseJson.msg);
        this.responseJson = responseJson;
    }

    public ResponseJson getResponseJson() {
        return responseJson;
    }

    /**
     * The server msg of the response, read at call time.
     */
    @Override
    public String getMessage() {
        return responseJson == null ? super.getMessage() : responseJson.msg;
    }
}
