package com.draletro.beauty.share;

import com.lemon.share.ShareTarget;

/**
 * One entry of a share list: its icon and name (resources) and where it shares to.
 */
public class ShareItem {
    /**
     * The fields are final: an entry's icon, name and target are fixed once it is built.
     */
    public final int iconRes;
    public final int textRes;
    public final ShareTarget target;

    public ShareItem(int iconRes, int textRes, ShareTarget target) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.target = target;
    }
}
