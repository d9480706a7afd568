package com.biz.http;

/**
 * HTTP method of a {@link Request}. REST_POST sends a JSON body; GET puts the body fields into the
 * query string.
 */
public enum RestMethodEnum {
    REST_POST,
    GET
}
