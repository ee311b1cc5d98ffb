package com.lemon.faceu.openglfilter.base;

import com.lemon.faceu.common.compatibility.DeviceCompat;

/**
 * The device's GPU compatibility pass, given to the filter library once the device config is read.
 */
public class FilterSettings {

    private static DeviceCompat.GpuConfig gpuConfig;

    public static void apply(DeviceCompat.GpuConfig config) {
        // Replaced on each call; null until apply has been called.
        gpuConfig = config;
    }
}
