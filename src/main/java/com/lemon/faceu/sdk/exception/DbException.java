package com.lemon.faceu.sdk.exception;

/**
 * A database failure, carrying the underlying exception as its cause.
 */
public class DbException extends Exception {

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
