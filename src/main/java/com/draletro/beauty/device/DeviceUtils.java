package com.draletro.beauty.device;

import android.content.Context;

import com.lemon.faceu.common.compatibility.DeviceCompat;

/**
 * Device class checks.
 */
public class DeviceUtils {

    /**
     * A low-end phone is one of the low camera class (DeviceCompat's cameraLevel 1).
     */
    public static boolean isLowPhone(Context context) {
        // The context is not used; the answer comes from DeviceCompat's device info alone.
        return DeviceCompat.deviceInfo.cameraLevel == 1;
    }
}
