package com.lemon.faceu.common.cache;

/**
 * The device-info holder AppContainer creates at start; nothing is read from it yet.
 */
public class DeviceInfo {

    /** The number of processor cores the runtime reports. */
    public static int getCpuCoreCount() {
        // The count can change while running, so it is read on every call.
        return Runtime.getRuntime().availableProcessors();
    }
}
