/*
 * Runs app startup in two stages: initApp does the synchronous setup on the calling thread, and
 * startDelayedInit moves the rest onto a dedicated handler thread. initApp sets up file logging
 * first, then the core container and login info, device and filter config, camera, analytics and
 * module registration, and resets selected config values when the app has been upgraded. The
 * background stage runs photo album and path setup, then runs the daily app-list check two seconds
 * after it is posted and quits its own looper, so that thread serves a single startup. The most
 * recently constructed instance is kept in a static field for getInstance.
 */
package com.draletro.beauty.data;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.cache.SettingsReader;
import com.lemon.faceu.common.compatibility.CameraCompat;
import com.lemon.faceu.common.compatibility.CompatUtil;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.core.ExtensionLoader;
import com.lemon.faceu.common.core.ForegroundTracker;
import com.lemon.faceu.common.device.DeviceConfig;
import com.lemon.faceu.common.event.GoBackgroundEvent;
import com.lemon.faceu.common.event.GoForegroundEvent;
import com.lemon.faceu.common.feature.FeatureConfig;
import com.lemon.faceu.common.monitor.TimeMonitor;
import com.lemon.faceu.common.resource.ResourceFetcher;
import com.lemon.faceu.common.scene.UserAppListScene;
import com.lemon.faceu.common.upgrade.BuildInfo;
import com.lemon.faceu.init.UserDataTransfer;
import com.lemon.faceu.openglfilter.base.FilterResources;
import com.lemon.faceu.openglfilter.base.FilterSettings;
import com.lemon.faceu.plugin.camera.detect.FaceDetectAdapter;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.platform.PlatformSdk;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.FileLogWriter;
import com.lemon.faceu.sdk.utils.LogcatHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.SdkConfig;
import com.draletro.beauty.analytics.AppsFlyerInitializer;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.command.CommandManager;
import com.draletro.beauty.config.AppConfigManager;
import com.draletro.beauty.gallery.model.GalleryManager;
import com.draletro.beauty.report.analytics.Analytics;
import com.lm.camerabase.base.CameraBase;
import com.lm.camerabase.base.CameraConfig;
import com.lm.camerabase.utils.CameraLogger;
import com.lm.camerabase.utils.ExceptionReporter;
import com.lm.face.CvFaceDetector;
import com.ss.android.common.applog.AppLog;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class LaunchInitManager {

    private static final String TAG = "LaunchInitManger";

    private Context mContext;
    private boolean delayedStarted;
    private Handler initHandler;
    /**
     * Set by the constructor, so it always points at the most recently built manager; getInstance
     * returns null until one has been constructed.
     */
    private static LaunchInitManager instance;

    public static LaunchInitManager getInstance() {
        return instance;
    }


    public LaunchInitManager(final Context context) {
        instance = this;
        this.mContext = context;
    }

    /**
     * Order matters here: initLogging runs first so later Logger calls reach the log file, and
     * initCore calls AppContainer.initialize before initCommon and every later step that uses
     * AppContainer.getInstance(). The two TimeMonitor stamps bracket logging, core, common, device
     * config and module loading, so their difference measures that span.
     */
    public void initApp() {
        TimeMonitor.appCreateMidTime = System.currentTimeMillis();
        initLogging();
        initCore();
        initCommon();

        // When SettingsReader reports assist, the log level is lowered to 0 so verbose messages
        // are logged; without it the level set elsewhere is left unchanged.
        if (SettingsReader.hasAssist(mContext)) {
            Logger.setLogLevel(0);
            Logger.i(TAG, "have assist, log verbose message");
        }

        Logger.i(TAG, BuildInfo.info());
        DeviceConfig.init();
        initModules();

        TimeMonitor.appCreateEndTime = System.currentTimeMillis();
        FilterResources.init(mContext, ResourceFetcher.getDefault());
        // The filter config comes from DeviceConfig, so this line depends on DeviceConfig.init
        // having run above.
        FilterSettings.apply(DeviceConfig.getFilterConfig());

        PlatformSdk.init(mContext);
        initCameraBase(mContext);
        CommandManager.init();
        GalleryManager.init(mContext);
        initAppLog();
        MultiCameraFragment.initDefaultSettings();
        registerAccountListener();
        ModuleInitializer.init();
        // Both resets act only when AppContainer reports an app upgrade, and both write into the
        // login info that initCommon loaded.
        resetLegacyConfig();
        resetQualityConfig();

        // AppsFlyerInitializer is skipped entirely when FeatureConfig has stats disabled.
        if (FeatureConfig.isStatsEnabled()) {
            AppsFlyerInitializer.init(mContext);
        }
    }

    /**
     * Builds the AppContainer and runs the user data transfer, then registers SubCoreAppManager, a
     * CoreModule, under the name "subcoreapp".
     */
    private void initCore() {
        AppContainer.initialize(mContext);
        initStats();
        AppContainer.getInstance().registerModule("subcoreapp", new SubCoreAppManager());
    }

    private void initStats() {
        UserDataTransfer.INSTANCE.transfer();
    }

    private void initCommon() {
        AppContainer.getInstance().loadLastLoginInfo();
    }

    private void initAppLog() {
        AppLog.setConfigUpdateListener(AppConfigManager.getInstance(mContext));
        Analytics.init(mContext);
    }

    private void initModules() {
        ExtensionLoader.load("externalshare");
        ExtensionLoader.load("camera");
    }

    /**
     * The logs directory is created before it is handed to FileLogWriter and LogcatHelper; both
     * write there with the "Fu" prefix, and the logcat capture uses the ".logcat" suffix.
     */
    private void initLogging() {
        // Example: a files dir of /data/data/pkg/files gives a logs dir of
        // /data/data/pkg/files/logs.
        PathConfig.logsDir = mContext.getFilesDir().getPath() + File.separator + "logs";
        CommonUtil.ensureDir(PathConfig.logsDir);

        Logger.setWriter(new FileLogWriter(PathConfig.logsDir, "Fu"));
        // Whether log lines are mirrored to logcat depends on the beauty_pref_log_to_logcat
        // setting, read through isLogToLogcat.
        Logger.setLogToLogcat(isLogToLogcat());
        LogcatHelper.startCapture(PathConfig.logsDir, "Fu", ".logcat");
    }

    /**
     * Only the first call does anything; once delayedStarted is set, later calls start no second
     * thread and post nothing. Both runnables run on the same single-threaded looper, so the daily
     * check can never overlap initInBackground. If the background init takes longer than 2000 ms,
     * the check waits behind it.
     */
    public void startDelayedInit() {
        if (!delayedStarted) {
            HandlerThread handlerThread = new HandlerThread("launch-init");
            handlerThread.start();

            initHandler = new Handler(handlerThread.getLooper());
            initHandler.post(new Runnable() {
                @Override
                public void run() {
                    initInBackground();
                }
            });

            // the daily task runs last and then stops the init thread
            initHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDailyTask();
                    // Quitting the looper ends the launch-init thread; anything still queued on
                    // initHandler is dropped, and later posts to it are not run.
                    initHandler.getLooper().quit();
                }
            }, 2000);
            delayedStarted = true;
        }
    }

    /**
     * Makes sure each listed PathConfig directory exists; no file is removed by this method.
     */
    public static void deleteCacheDirs() {
        CommonUtil.ensureDir(PathConfig.beautyDir);
        CommonUtil.ensureDir(PathConfig.beautyTmpDir);
        CommonUtil.ensureDir(PathConfig.downloadDir);
        CommonUtil.ensureDir(PathConfig.beautyRootDir);
        CommonUtil.ensureDir(PathConfig.crashDir);
        CommonUtil.ensureDir(PathConfig.dmpsDir);
        CommonUtil.ensureDir(PathConfig.volatileCacheDir);
        CommonUtil.ensureDir(PathConfig.downloadTempDir);
        CommonUtil.ensureDir(PathConfig.effectDir);
        CommonUtil.ensureDir(PathConfig.spreadDir);
        CommonUtil.ensureDir(PathConfig.audioDir);
        CommonUtil.ensureDir(PathConfig.resUnlimitDir);
        CommonUtil.ensureDir(PathConfig.oneoffLimitDir);
        CommonUtil.ensureDir(PathConfig.commonLimitDir);
        CommonUtil.ensureDir(PathConfig.thumbPhotoDir);
        CommonUtil.ensureDir(PathConfig.filterDir);
        CommonUtil.ensureDir(PathConfig.gridCacheDir);
        CommonUtil.ensureDir(PathConfig.interEffectDir);
    }

    /**
     * Runs on the launch-init thread: photo album init first, then the camera directory override,
     * the scanner extension and the effect directory.
     */
    private void initInBackground() {
        AppContainer.getInstance().initPhotoAlbum();

        // A null or empty special path keeps the existing PathConfig.cameraDir; only a non-empty
        // path replaces it.
        String specailCameraPath = FileUtils.getSpecialCameraPath(mContext);
        if (!TextUtils.isEmpty(specailCameraPath)) {
            Logger.i(TAG, "get specailCameraPath=" + specailCameraPath);
            PathConfig.cameraDir = specailCameraPath;
        }

        ExtensionLoader.load("scanner");
        CommonUtil.ensureDir(PathConfig.effectDir);
        // Falls back to 1 when the default prefs hold no value for this key.
        SdkConfig.configFlag = AppContainer.getInstance().getDefaultPrefs().getInt(20162, 1);
    }

    // runs the app list scene at most once a day when the login config enables it
    private void checkDailyTask() {
        // The enable switch defaults to 0, so the scene never runs unless the login config stores
        // 1. The last-run time defaults to 0, so the first enabled check passes the time test.
        int needUpdate = AppContainer.getInstance().getLoginInfo().getIntConfig().getInt(20160, 0);
        long lastCheckTime = AppContainer.getInstance().getDefaultPrefs().getLong(35, 0);
        // 24 * 3600000L is 86,400,000 ms, one day. Example: after a run at time T, the next run
        // happens only at a check later than T + 86,400,000. The new timestamp is written before
        // the scene starts.
        if (needUpdate == 1 && System.currentTimeMillis() - lastCheckTime > 24 * 3600000L) {
            AppContainer.getInstance().getDefaultPrefs().setLong(35, System.currentTimeMillis());
            new UserAppListScene(CompatUtil.getCompatInfo()).start();
        }
    }


    /**
     * Only the exact string "true" enables logcat output; a value that CommonUtil.isEmpty treats
     * as empty, or any other string such as "TRUE", gives false.
     */
    boolean isLogToLogcat() {
        String s = SettingsReader.getString(mContext, "beauty_pref_log_to_logcat");
        if (CommonUtil.isEmpty(s)) {
            return false;
        } else {
            return s.equals("true");
        }
    }


    /**
     * Foreground and background each flip the foreground flag and post their event to the main
     * looper. SubCoreAppManager listens for GoBackgroundEvent to start its background cleaner.
     */
    void registerAccountListener() {
        ForegroundTracker.getInstance().addListener(new ForegroundTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                AppContainer.getInstance().setForeground(true);
                // setForeground runs before the event is posted, so main-looper handlers of
                // GoForegroundEvent already see the flag as true.
                EventBus.getInstance().postOnLooper(new GoForegroundEvent(), Looper.getMainLooper());
                // Notifications are cleared only when both the login info and its token are
                // non-null; with no token, existing notifications stay after coming to the
                // foreground.
                if (AppContainer.getInstance().getLoginInfo() != null && AppContainer.getInstance().getLoginInfo().getToken() != null) {
                    NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                }
            }

            @Override
            public void onBackground() {
                AppContainer.getInstance().setForeground(false);
                EventBus.getInstance().postOnLooper(new GoBackgroundEvent(), Looper.getMainLooper());
            }
        });
    }

    /**
     * Connects CameraBase to two logging sinks: the app Logger for ordinary logs, and BuglyLog
     * plus CrashReport for reports. It then installs the face detector adapter.
     */
    void initCameraBase(Context context) {
        CameraBase.init(context);
        // This sink passes msg and args through to Logger unchanged.
        CameraBase.setLogger(new CameraLogger() {
            @Override
            public void d(String TAG, String msg, Object... args) {
                Logger.d(TAG, msg, args);
            }

            @Override
            public void i(String TAG, String msg, Object... args) {
                Logger.i(TAG, msg, args);
            }

            @Override
            public void w(String TAG, String msg, Object... args) {
                Logger.w(TAG, msg, args);
            }

            @Override
            public void e(String TAG, String msg, Object... args) {
                Logger.e(TAG, msg, args);
            }

            @Override
            public void e(String TAG, String msg, Throwable tr) {
                Logger.e(TAG, msg, tr);
            }
        });

        // Unlike the Logger sink, this one formats at once with String.format and gives BuglyLog a
        // finished string; for example, msg "fps %d" with args {30} becomes "fps 30". The
        // Throwable overload passes msg without formatting.
        CameraBase.setReportLogger(new CameraLogger() {
            @Override
            public void d(String TAG, String msg, Object... args) {
                BuglyLog.d(TAG, String.format(msg, args));
            }

            @Override
            public void i(String TAG, String msg, Object... args) {
                BuglyLog.i(TAG, String.format(msg, args));
            }

            @Override
            public void w(String TAG, String msg, Object... args) {
                BuglyLog.w(TAG, String.format(msg, args));
            }

            @Override
            public void e(String TAG, String msg, Object... args) {
                BuglyLog.e(TAG, String.format(msg, args));
            }

            @Override
            public void e(String TAG, String msg, Throwable tr) {
                BuglyLog.e(TAG, msg, tr);
            }
        }, new ExceptionReporter() {
            @Override
            public void report(Throwable throwable) {
                // Each reported throwable is written to the logcat capture by its message and is
                // also posted to CrashReport as a caught exception.
                LogcatHelper.writeLine(throwable.getMessage());
                CrashReport.postCatchedException(throwable);
            }
        });
        CvFaceDetector.setAdapter(new FaceDetectAdapter());
        // Copies the mode as it is at this moment. Later changes to CameraCompat.settings do not
        // reach CameraConfig through this line.
        CameraConfig.cameraMode = CameraCompat.settings.cameraMode;
    }




    /**
     * After an upgrade, six entries in the login info's int config are set to 0 and three are set
     * to 1. Without an upgrade nothing is written, so the values carry over between ordinary
     * launches.
     */
    private void resetLegacyConfig() {
        if (AppContainer.getInstance().isAppUpgraded()) {
            AppContainer.getInstance().getLoginInfo().getIntConfig().setInt(20204, 0);
            AppContainer.getInstance().getLoginInfo().getIntConfig().setInt(20205, 0);

            AppContainer.getInstance().getLoginInfo().getIntConfig().setInt(20210, 0);
            AppContainer.getInstance().getLoginInfo().getIntConfig().setInt(20214, 0);
            AppContainer.getInstance().getLoginInfo().getIntConfig().setInt(20215, 0);
            AppContainer.getInstance().getLoginInfo().getIntConfig().setInt(20213, 0);

            AppContainer.getInstance().getLoginInfo().getIntConfig().setInt(1011, 1);
            AppContainer.getInstance().getLoginInfo().getIntConfig().setInt(1012, 1);
            AppContainer.getInstance().getLoginInfo().getIntConfig().setInt(1013, 1);
        }
    }

    /**
     * Uses the same upgrade gate as resetLegacyConfig, here setting the four string-keyed high
     * quality flags to 0.
     */
    private void resetQualityConfig() {
        if (AppContainer.getInstance().isAppUpgraded()) {
            AppContainer.getInstance().getLoginInfo().getStringKeyConfig().setInt("user_high_quality_with_x_type", 0);
            AppContainer.getInstance().getLoginInfo().getStringKeyConfig().setInt("user_high_quality_with_2x_type", 0);
            AppContainer.getInstance().getLoginInfo().getStringKeyConfig().setInt("user_high_quality_with_3x_type", 0);
            AppContainer.getInstance().getLoginInfo().getStringKeyConfig().setInt("user_high_quality_with_video_type", 0);
        }
    }

}
