package com.lemon.faceu.common.compatibility;

import android.os.Build;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Run once at app start: reads the device id the request headers carry and logs the device.
 * initDevice sets the device's camera class when the camera page starts.
 */
public class CompatibilityHelper {
    private static final String TAG = "CompatibilityHelper";

    public static void init() {
        // Called only to fill CompatUtil's device id cache before any request reads it.
        CompatUtil.getDeviceId();
        Logger.i(TAG, "device: %s %s, sdk %d", Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
    }

    /**
     * The camera class from the hardware, unless refreshCompat already took the server's word for
     * it: a high-end device gets level 2 and HD preview, another level 1 without.
     */
    public static void initDevice() {
        // A non-zero level was already set, by refreshCompat or an earlier call, and is kept.
        if (DeviceCompat.deviceInfo.cameraLevel != 0) {
            return;
        }
        // isHighEnd requires at least 4 cores and 3 GiB of RAM.
        boolean highEnd = ScreenUtils.isHighEnd(AppContainer.getInstance().getContext());
        DeviceCompat.deviceInfo.cameraLevel = highEnd ? 2 : 1;
        DeviceCompat.deviceInfo.hdPreview = highEnd;
    }
}
