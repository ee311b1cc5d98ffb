package com.lemon.faceu.common.cache;

import android.app.Activity;
import android.view.View;

/**
 * Immersive full screen for an activity: the status and navigation bars hidden, shown again by a
 * swipe from the edge and hidden after a while.
 */
public class WindowHelper {
    /**
     * The LAYOUT_ flags lay content out as if the bars were hidden, so it doesn't resize when they
     * appear. STICKY lets a swipe show them briefly.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void applyImmersive(Activity activity) {
        // This replaces all of the decor view's visibility flags rather than adding to them.
        activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * The system drops the flags while the window has no focus, so they are set again when it
     * comes back.
     */
    public static void onFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            applyImmersive(activity);
        }
    }
}
