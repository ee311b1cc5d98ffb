package com.draletro.beauty.data;

import android.app.Application;

import com.lemon.faceu.sdk.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The main process's part of the application start: onApplicationCreate runs the launch init.
 */
public class ApplicationDelegate {

    private static final String TAG = "ApplicationDelegate";

    private final Application application;

    public ApplicationDelegate(Application application) {
        this.application = application;
    }

    /**
     * Static and needs no instance; it only logs the crash reporter's app id.
     */
    public static void onBuglyInit() {
        Logger.i(TAG, "crash report ready, app id %s", CrashReport.getAppID());
    }

    public void onApplicationCreate() {
        // A new LaunchInitManager on each call, so a second call runs the launch init again.
        new LaunchInitManager(application).initApp();
    }
}
