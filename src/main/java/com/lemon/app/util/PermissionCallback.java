package com.lemon.app.util;

/**
 * Told how a runtime permission request ended. onRetry means the request was interrupted before
 * the user answered, so it may be asked again.
 */
public interface PermissionCallback {
    /**
     * granted is true only when every requested permission was granted.
     */
    void onResult(boolean granted);

    void onRetry();
}
