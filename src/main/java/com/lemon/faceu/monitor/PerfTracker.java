package com.lemon.faceu.monitor;

import com.lemon.faceu.common.monitor.TimeMonitor;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Marks named moments of a run in the log with their time since the application's onCreate began.
 */
public class PerfTracker {

    private static final String TAG = "PerfTracker";
    private static final PerfTracker INSTANCE = new PerfTracker();

    public static PerfTracker getInstance() {
        return INSTANCE;
    }

    public void markTime(String name) {
        // Wall-clock difference, e.g. "camera: 450 ms" when 450 ms have passed since
        // appCreateBeginTime.
        Logger.i(TAG, "%s: %d ms", name, System.currentTimeMillis() - TimeMonitor.appCreateBeginTime);
    }
}
