package com.lm.camerabase.app;

import android.content.Context;

/**
 * Holds the application context for the camera library; {@link com.lm.camerabase.base.CameraBase#init}
 * sets it.
 */
public class AppContextHolder {

    private static volatile Context context;

    public static void setContext(Context ctx) {
        // Keeps the application context, not the one passed in, so an activity is not held; null
        // clears it.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
