package com.lemon.faceu.sdk.exception;

/**
 * A media read or encode failure.
 */
public class MediaException extends Exception {

    /**
     * Keeps only a message, so put any details into it.
     */
    public MediaException(String message) {
        super(message);
    }
}
