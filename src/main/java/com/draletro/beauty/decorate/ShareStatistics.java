package com.draletro.beauty.decorate;

import com.lemon.share.ShareType;

/**
 * Reports the decorate page's shares: the target tapped and how each share ended.
 */
public interface ShareStatistics {
    /**
     * Called on the tap on a share target. The other four methods each report one outcome of that
     * share.
     */
    void report(ShareType shareType);

    void onShareSuccess(ShareType shareType);

    void onShareFailure(ShareType shareType);

    void onShareCancel(ShareType shareType);

    void onAppNotFound(ShareType shareType);
}
