/*
 * Holds a response body and trace id, both defaulting to empty strings.
 */
package com.biz.http;

class ResponseHttpResult {
    public String body = "";
    public String traceId = "";
}
