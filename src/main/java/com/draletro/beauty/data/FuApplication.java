/*
 * Application entry point that installs MultiDex in attachBaseContext, then in onCreate records
 * startup times, loads the channel name and sets up Bugly crash reporting in every process. Only
 * in the process whose name onCreate checks does it go on to set up analytics, publish itself
 * through getContext, initialize the service holder and AppInit, run ApplicationDelegate, apply
 * debug switches and record the end of startup; other processes stop after Bugly with upload
 * turned off. onTerminate notifies LifecycleManager and releases the service holder.
 */
package com.draletro.beauty.data;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.lemon.faceu.analytics.AnalyticsConfig;
import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.common.cache.PrefUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.upgrade.CrashHandler;
import com.lemon.faceu.common.monitor.TimeMonitor;
import com.lemon.faceu.common.perf.TraceUtils;
import com.lemon.faceu.common.prefs.PreferenceHelper;
import com.lemon.faceu.init.AppInit;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.draletro.beauty.basic.filter.strength.FirstStartTracker;
import com.draletro.beauty.lifecycle.core.LifecycleManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class FuApplication extends Application {

    /**
     * Set only in the process checked in onCreate and only once onCreate reaches that branch;
     * elsewhere getContext returns null.
     */
    static FuApplication currentApp = null;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        TimeMonitor.appCreateBeginTime = System.currentTimeMillis();
        TraceUtils.beginSection("FuApplication onCreate");

        AnalyticsManager.getInstance().startTiming("application_oncreate_time");
        super.onCreate();
        CommonUtil.setAppStartTime(System.currentTimeMillis());
        recordStartTime();
        // loadChannel must run before initBugly, which copies PathConfig.CHANNEL into the
        // crash-report strategy.
        loadChannel();

        TraceUtils.beginSection("initBugly");
        // Every process initializes Bugly, but only the named process passes true to
        // setUploadProcess and continues with the rest of startup.
        boolean isTargetProcess = CommonUtil.isCurrentProcess(this, "com.moru.cdfe");
        if (!isTargetProcess) {
            initBugly(false);
        } else {
            initBugly(true);
            ApplicationDelegate.onBuglyInit();
            TraceUtils.endSection("initBugly");

            initAnalytics();

            // Assigned before the service holder, AppInit and the delegate run, so getContext
            // already returns this application during them.
            currentApp = this;

            AppServiceHolder.Companion.getInstance().init();

            AppInit.init(this);

            TraceUtils.beginSection("onApplicationCreate");
            ApplicationDelegate delegate = new ApplicationDelegate(this);
            delegate.onApplicationCreate();
            TraceUtils.endSection("onApplicationCreate");

            applyDebugConfig();

            AnalyticsManager.getInstance().endTiming("application_oncreate_time");
            TimeMonitor.appCreateEndTime = System.currentTimeMillis();
            FirstStartTracker.getInstance().recordStart();
            TraceUtils.endSection("FuApplication onCreate");
        }
    }

    private void recordStartTime() {
        TimeMonitor.appInitTime = System.currentTimeMillis();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LifecycleManager.getInstance().onDestroy();
        AppServiceHolder.Companion.getInstance().release();
    }

    public static Context getContext() {
        return currentApp;
    }

    /**
     * Init analytics
     */
    private void initAnalytics() {
        AnalyticsConfig analyticsConfig = AnalyticsConfig.create(this);
        AnalyticsManager.getInstance().setConfig(analyticsConfig);
    }

    private void loadChannel() {
        // Falls back to "DEBUG" when no channel is stored; the emptiness check only keeps a stored
        // empty string from replacing PathConfig.CHANNEL.
        String channel = PreferenceHelper.from(this).getString("channel", "DEBUG");
        if (!CommonUtil.isEmpty(channel)) {
            PathConfig.CHANNEL = channel;
        }
    }


    /**
     * Init Bugly
     */
    private void initBugly(boolean upProcess) {
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(this);
        userStrategy.setAppChannel(PathConfig.CHANNEL);
        userStrategy.setUploadProcess(upProcess);
        // Both callbacks only return the superclass result, so they add no extra crash data.
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType,
                                                                       String errorType,
                                                                       String errorMessage,
                                                                       String errorStack) {
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }

            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType,
                                                                        String errorType,
                                                                        String errorMessage,
                                                                        String errorStack) {
                return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
            }

        });
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false, userStrategy);
        // Attaches the device manufacturer and model plus fixed branch, revision and build strings
        // to crash reports.
        Bugly.putUserData(this, "manufacturer", Build.MANUFACTURER);
        Bugly.putUserData(this, "model", Build.MODEL);
        Bugly.putUserData(this, "branch", "HEAD");
        Bugly.putUserData(this, "rev", "14973");
        Bugly.putUserData(this, "build", "2018/07/30 10:36:24.024");
        CrashHandler.getInstance().init();
    }

    public static void logEvent(String event) {
    }

    private void applyDebugConfig() {
        // Each debug switch is on only when the stored preference equals "true" exactly; comparing
        // from the literal side also copes with a null preference.
        if ("true".equals(PrefUtils.getString("beauty_pref_bugly_dev_device_config"))) {
            Bugly.setIsDevelopmentDevice(this, true);
        }

        if ("true".equals(PrefUtils.getString("beauty_pref_debug_tinker_config"))) {
            // The patch is read from a fixed file name at the root of external storage.
            Beta.applyTinkerPatch(getApplicationContext(), Environment.getExternalStorageDirectory().getAbsolutePath() + "/faceu_tinker_patch.apk");
        }
    }
}
