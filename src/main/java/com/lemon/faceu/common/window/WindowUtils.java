package com.lemon.faceu.common.window;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Window and system-screen helpers.
 */
public class WindowUtils {

    /**
     * Opens the system settings page of this app, where its permissions are granted.
     */
    public static void openSettings(Activity activity) {
        // A null activity opens nothing.
        if (activity == null) {
            return;
        }
        // The "package:" URI with this app's own package name picks which app's details page
        // opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
