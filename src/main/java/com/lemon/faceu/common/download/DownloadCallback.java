package com.lemon.faceu.common.download;

/**
 * Called on the main thread as a download goes on.
 */
public interface DownloadCallback {
    /**
     * The whole body is in the file at localPath.
     */
    void onSuccess(String url, String localPath);

    /**
     * Fraction done, 0 to 1; only when the server tells the length.
     */
    void onProgress(float progress);

    /**
     * Nothing is left at the path.
     */
    void onFailed(String url);
}
