package com.lemon.faceu.common.cache;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the display a context shows on, in pixels.
 */
public class DisplayUtils {

    public static int getDisplayWidth(Context context) {
        // Values follow the current orientation, so width and height swap on rotation.
        return metrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The status bar height the system declares, or 0 when it declares none.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // This looks up the platform's own dimen by name. An id of 0 means it was not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
