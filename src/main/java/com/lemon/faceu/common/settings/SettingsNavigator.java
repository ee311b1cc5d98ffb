package com.lemon.faceu.common.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens system settings pages for the app.
 */
public class SettingsNavigator {

    /**
     * The app's details page, where its permissions are switched on.
     */
    public static void openPermissionSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        // The package: URI picks this app's page. Without it, the settings screen has no app to
        // show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
