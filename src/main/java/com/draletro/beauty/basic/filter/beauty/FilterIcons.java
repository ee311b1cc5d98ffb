package com.draletro.beauty.basic.filter.beauty;

import com.moru.cdfe.R;

/**
 * The lock shown on a beauty row that a looks overrides.
 */
public class FilterIcons {

    /**
     * The white lock over the full-screen preview, the dark one on the light panel; every locked
     * row shows the same lock.
     */
    public static int getLockIcon(long filterId, boolean white) {
        // The drawable depends on white alone, so all rows share one lock per background.
        return white ? R.drawable.ic_filter_lock_w : R.drawable.ic_filter_lock;
    }
}
