/*
 * Stand-in for ByteDance's AppLog SDK (com.ss.android.common.applog, not served): its server
 * config never arrives here, so the listener is kept and never called.
 */
package com.ss.android.common.applog;

public class AppLog {

    /** Told when AppLog's server config has been updated. */
    public interface ConfigUpdateListener {

        void onConfigUpdate();
    }

    private static ConfigUpdateListener configUpdateListener;

    public static void setConfigUpdateListener(ConfigUpdateListener listener) {
        configUpdateListener = listener;
    }
}
