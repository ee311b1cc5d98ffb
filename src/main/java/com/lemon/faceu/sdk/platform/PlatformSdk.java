package com.lemon.faceu.sdk.platform;

import android.content.Context;

/**
 * Gives the sdk layer the application context at launch.
 */
public class PlatformSdk {

    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, not the one passed in, so an activity given here is not
        // held.
        appContext = context.getApplicationContext();
    }
}
