package com.lemon.faceu.common.device;

import com.lemon.faceu.common.compatibility.CompatUtil;
import com.lemon.faceu.common.compatibility.CompatibilityHelper;
import com.lemon.faceu.common.compatibility.DeviceCompat;

/**
 * The device's compatibility settings at launch: its camera class, from the server's word when
 * the global config gave one and else from the hardware, and the GPU pass its filters need.
 */
public class DeviceConfig {

    public static void init() {
        // Compat values are refreshed before the device is set up.
        CompatUtil.refreshCompat();
        CompatibilityHelper.initDevice();
    }

    public static DeviceCompat.GpuConfig getFilterConfig() {
        // Returns the shared static object itself, not a copy, so a change made through it is seen
        // by every caller.
        return DeviceCompat.gpuConfig;
    }
}
