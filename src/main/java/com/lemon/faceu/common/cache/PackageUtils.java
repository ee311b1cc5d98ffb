package com.lemon.faceu.common.cache;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about other installed apps.
 */
public class PackageUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra package data. A missing app shows only as the exception
            // below.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
