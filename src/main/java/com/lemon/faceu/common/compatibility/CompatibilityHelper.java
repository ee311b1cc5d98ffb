package com.lemon.faceu.common.compatibility;

import android.os.Build;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Run once at app start: reads the device id the request headers carry and logs the device.
 */
public class CompatibilityHelper {
    private static final String TAG = "CompatibilityHelper";

    public static void init() {
        CompatUtil.getDeviceId();
        Logger.i(TAG, "device: %s %s, sdk %d", Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
    }
}
