package com.lemon.faceu.sdk;

import android.os.Looper;

import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.TaskPriority;
import com.lemon.faceu.sdk.utils.FileLogWriter;
import com.lemon.faceu.sdk.utils.FrameTimer;
import com.lemon.faceu.sdk.utils.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int ticks;

    @Test
    public void frameTimerTicksOnceOrEveryPeriodUntilStopped() {
        // Held in an array so the callback can stop the timer it is passed to.
        final FrameTimer[] timer = new FrameTimer[1];
        timer[0] = new FrameTimer(Looper.getMainLooper(), new FrameTimer.FrameTimerCallback() {
            @Override
            public void onTick() {
                if (++ticks == 3) {
                    timer[0].stop();
                }
            }
        });
        // First tick after 100 ms, then every 50 ms. The callback stops it at the third tick.
        timer[0].start(100, 50);
        // 99 ms is one short of the first tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(0, ticks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, ticks);

        // The one-argument start ticks once, so a full second adds only one tick. It also shows a
        // stopped timer can be started again.
        timer[0].start(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, ticks);
    }

    @Test
    public void taskExecutorRunsNamedTaskInBackground() throws Exception {
        final AtomicReference<String> name = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The task runs off the test thread, on a thread named after it. The latch waits at most 5
        // s.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                name.set(Thread.currentThread().getName());
                done.countDown();
            }
        }, "reportTakePicture", TaskPriority.IDLE);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("reportTakePicture", name.get());
    }

    @Test
    public void loggerWritesLinesAtOrAboveItsLevelToTheFile() throws Exception {
        File dir = tmp.newFolder("logs");
        Logger.setWriter(new FileLogWriter(dir.getPath(), "Fu"));
        // Level 2 drops the debug line below and keeps the info line.
        Logger.setLogLevel(2);
        Logger.d("Test", "hidden %d", 1);
        Logger.i("Test", "shown %d of %s", 2, "two");
        // Flushed before the file is read, since the reads follow at once.
        Logger.flushLogs();
        // Detached and put back to level 1, so later tests neither write into the temporary folder
        // nor keep level 2.
        Logger.setWriter(null);
        Logger.setLogLevel(1);

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // One file: the "Fu" prefix, an underscore, eight digits and ".flog".
        assertTrue(files[0].getName().matches("Fu_\\d{8}\\.flog"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Each line is the level letter, the tag, ": " and the formatted message.
        assertTrue(text.contains("I/Test: shown 2 of two"));
        assertFalse(text.contains("hidden"));
    }
}
