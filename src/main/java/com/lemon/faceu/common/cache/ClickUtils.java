package com.lemon.faceu.common.cache;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within the interval of the last accepted one counts as fast.
 */
public class ClickUtils {
    private static final long DEFAULT_INTERVAL = 500L;
    private static long lastClickTime = 0L;

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastClick(long interval) {
        // elapsedRealtime does not move when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        // A value of 0 means no tap yet, so the first tap is always accepted. A fast tap leaves
        // lastClickTime alone, so the window counts from the last accepted tap.
        if (lastClickTime != 0L && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
