package com.lemon.app;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lemon.app.util.AppLifecycle;
import com.lemon.app.util.UiThreadKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    @Test
    public void foregroundStateFollowsStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        // A second register call must not add a second set of callbacks. The count check at the
        // end expects +1 (two creates, one destroy), and doubled callbacks would make it +2.
        AppLifecycle.INSTANCE.register(app);
        AppLifecycle.INSTANCE.register(app);
        // AppLifecycle is a singleton that outlives each test, so the count is checked against
        // this baseline rather than zero.
        int created = AppLifecycle.INSTANCE.getActivityCount();

        final List<Boolean> states = new ArrayList<>();
        // Exactly two values may arrive: true on the first start and false on the last stop. The
        // second start, the first stop and the subscription itself must not emit.
        Disposable d = AppLifecycle.INSTANCE.getForegroundState().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean foreground) {
                states.add(foreground);
            }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // setup() creates, starts and resumes, so the activity set up last is the current one.
        assertSame(second.get(), AppLifecycle.INSTANCE.getCurrentActivity().get());
        first.pause().stop();
        second.pause().stop().destroy();
        d.dispose();

        assertEquals(2, states.size());
        assertEquals(Boolean.TRUE, states.get(0));
        assertEquals(Boolean.FALSE, states.get(1));
        assertEquals(created + 1, AppLifecycle.INSTANCE.getActivityCount());
    }

    @Test
    public void runOnUiThreadRunsInlineOnlyWithoutDelay() {
        final List<String> ran = new ArrayList<>();
        Function0<Unit> block = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                ran.add("run");
                return Unit.INSTANCE;
            }
        };
        // With delay 0 on the main thread the block runs inline, before the call returns.
        UiThreadKt.runOnUiThread(0L, block);
        assertEquals(1, ran.size());
        // Any positive delay posts the block instead, so it runs only once the main looper clock
        // has moved 50 ms.
        UiThreadKt.runOnUiThread(50L, block);
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, ran.size());
    }
}
