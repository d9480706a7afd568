/*
 * Stand-in for the Aliyun OSS SDK: ClientException, a failure on the client side (for example an
 * I/O error while sending).
 */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
