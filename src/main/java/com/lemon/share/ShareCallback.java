package com.lemon.share;

/**
 * How a share ended.
 */
public interface ShareCallback {
    /**
     * For intent-based targets this means the other app accepted the intent, not that the share
     * finished.
     */
    void onSuccess();

    void onFailure(int errCode, String errMsg);

    void onCancel();

    /** The target's app isn't on the phone. */
    void onAppNotFound();
}
