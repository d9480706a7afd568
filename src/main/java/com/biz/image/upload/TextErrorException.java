package com.biz.image.upload;

/**
 * An error whose message is user-facing text.
 */
public class TextErrorException extends RuntimeException {
    public TextErrorException(String message) {
        super(message);
    }
}
