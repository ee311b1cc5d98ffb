package com.draletro.beauty.data;

import com.lemon.app.DefaultAppContext;
import com.lemon.app.delegate.Delegates;
import com.lemon.app.util.AppLifecycle;
import com.lemon.faceu.common.core.ForegroundTracker;
import com.lemon.ltui.UiAppContext;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests that run the whole app: Robolectric creates FuApplication for each test, and
 * FuApplication sets the process's one-time contexts, which a phone's process never sees twice.
 * After each test they are emptied again, so the next test's application can set them; the
 * activity counters that tell foreground from background start again from none.
 */
@Config(application = FuApplication.class)
public abstract class AppTestSupport {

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
