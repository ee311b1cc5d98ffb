package com.lemon.faceu.sdk.exceptions;

/**
 * Carries a message and the exception that caused it.
 */
public class CursorConvertException extends Exception {

    public CursorConvertException(String message, Throwable cause) {
        super(message, cause);
    }
}
