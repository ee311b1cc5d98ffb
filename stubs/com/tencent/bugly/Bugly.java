/*
 * Stand-in for the Bugly facade of com.tencent.bugly:crashreport_upgrade, whose aar bundles its own
 * crash-report classes that clash with crashreport 4.1.9.3. Starting the real reporting would call
 * Bugly's servers, which a run here must not: the facade starts nothing.
 */
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {

    public static void init(Context context, String id, boolean debug, CrashReport.UserStrategy strategy) {
    }

    public static void putUserData(Context context, String key, String value) {
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }
}
