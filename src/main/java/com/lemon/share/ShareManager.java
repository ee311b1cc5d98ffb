package com.lemon.share;

/**
 * Holds the callback of the share in progress, for results that come back later from the target
 * app (WeChat answers through its own activity). A page clears it when it goes.
 */
public class ShareManager {
    private static final ShareManager instance = new ShareManager();

    private volatile ShareCallback callback;

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * Replaces any pending callback; a late result from an earlier share then goes to this one.
     */
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /** A target app's answer: 0 success, -2 cancelled by the user, else failure. */
    public void onResult(int errCode, String errMsg) {
        ShareCallback cb = callback;
        // Cleared before the call, so a result is delivered once; a second result finds null and
        // is dropped.
        callback = null;
        if (cb == null) {
            return;
        }
        if (errCode == 0) {
            cb.onSuccess();
        } else if (errCode == -2) {
            cb.onCancel();
        } else {
            cb.onFailure(errCode, errMsg);
        }
    }
}
