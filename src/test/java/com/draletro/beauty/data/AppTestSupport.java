package com.draletro.beauty.data;

import com.lemon.app.DefaultAppContext;
import com.lemon.app.delegate.Delegates;
import com.lemon.app.util.AppLifecycle;
import com.lemon.faceu.common.core.ForegroundTracker;
import com.lemon.ltui.UiAppContext;

import android.support.v4.content.FileProvider;

import com.lemon.faceu.common.config.PathConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

/**
 * Base of the tests that run the whole app: Robolectric creates FuApplication for each test, and
 * FuApplication sets the process's one-time contexts, which a phone's process never sees twice.
 * After each test they are emptied again, so the next test's application can set them; the
 * activity counters that tell foreground from background start again from none. As in one
 * process, the external storage stays where PathConfig fixed it when it loaded, and FileProvider
 * reads this test's app folders afresh.
 */
@Config(application = FuApplication.class)
public abstract class AppTestSupport {

    /**
     * A phone ends only the app whose background thread crashed: the app's CrashHandler hands the
     * crash to the handler it finds, which prints it, instead of ending the test JVM.
     */
    public static void keepCrashesInTheApp() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
    }

    static {
        keepCrashesInTheApp();
    }

    @Before
    public void keepProcessStorage() {
        ShadowEnvironment.setExternalStorageDirectory(new File(PathConfig.sdCardRoot).toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // activities that tests on a plain Application left started are not this app's
        ForegroundTracker tracker = ReflectionHelpers.getStaticField(ForegroundTracker.class, "instance");
        if (tracker != null) {
            ReflectionHelpers.setField(tracker, "startedActivityCount", 0);
            ReflectionHelpers.setField(tracker, "foreground", false);
        }
    }

    @After
    public void forgetProcessContexts() {
        for (Object context : new Object[]{DefaultAppContext.INSTANCE, UiAppContext.INSTANCE}) {
            ReflectionHelpers.setField(com.lemon.app.AppContext.class, context, "applicationDelegate", Delegates.Companion.newDelegate());
            ReflectionHelpers.setField(com.lemon.app.AppContext.class, context, "appNameDelegate", Delegates.Companion.newDelegate());
        }
        ReflectionHelpers.setStaticField(ForegroundTracker.class, "instance", null);
        ReflectionHelpers.setField(AppLifecycle.INSTANCE, "startedCount", 0);
    }
}
