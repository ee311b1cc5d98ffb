/*
 * Stand-in for the Bugly facade of com.tencent.bugly:crashreport_upgrade, whose aar bundles its own
 * crash-report classes that clash with crashreport 4.1.9.3. Its calls go to the real CrashReport.
 */
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {

    public static void init(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
        CrashReport.initCrashReport(context, appId, debug, strategy);
    }

    public static void putUserData(Context context, String key, String value) {
        CrashReport.putUserData(context, key, value);
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        CrashReport.setIsDevelopmentDevice(context, isDevelopmentDevice);
    }
}
