package com.lemon.faceu.common.core;

import android.os.Build;

/**
 * What the device the app runs on supports.
 */
public class AppState {

    /**
     * Immersive (sticky) full screen came with Android 4.4.
     */
    public static boolean isSupportImmersive() {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19 (KITKAT), so check this before
        // applying immersive flags.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
