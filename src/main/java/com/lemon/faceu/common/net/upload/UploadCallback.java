package com.lemon.faceu.common.net.upload;

/**
 * How an upload ended: with the server's answer, or the reason it failed.
 */
public interface UploadCallback {

    void onSuccess(String response);

    /**
     * Called for a 401 answer. A new token is needed before the upload is tried again.
     */
    void onTokenOverdue(String message);

    void onUnknownError(String message);
}
