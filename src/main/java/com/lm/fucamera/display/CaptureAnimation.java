package com.lm.fucamera.display;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture animation: its callbacks are told the start, the progress from 0 to 1 about every
 * frame for DURATION ms, and the end, all on the handler's thread.
 */
public class CaptureAnimation {
    public static final long DURATION = 300L;
    private static final long FRAME_INTERVAL = 16L;

    private final List<AnimationCallback> callbacks;
    private final Handler handler;
    private long startTime;

    public CaptureAnimation(List<AnimationCallback> callbacks, Handler handler) {
        // Copied, so later changes to the caller's list don't reach a running animation; null
        // entries are skipped.
        this.callbacks = new ArrayList<>(callbacks);
        this.handler = handler;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Taken on the handler thread, so the first tick reports about 0.
                startTime = SystemClock.uptimeMillis();
                for (AnimationCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onAnimationStart();
                    }
                }
                tick();
            }
        });
    }

    private void tick() {
        // Elapsed time over DURATION, capped at 1: 150 ms in gives 0.5, 400 ms gives 1.
        float progress = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) DURATION);
        for (AnimationCallback callback : callbacks) {
            if (callback != null) {
                callback.onAnimationProgress(progress);
            }
        }
        // Below 1, tick again about one 60 Hz frame later. The last tick reports exactly 1 before
        // onAnimationEnd.
        if (progress < 1f) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, FRAME_INTERVAL);
            return;
        }
        for (AnimationCallback callback : callbacks) {
            if (callback != null) {
                callback.onAnimationEnd();
            }
        }
    }

    public interface AnimationCallback {
        void onAnimationStart();

        void onAnimationProgress(float percentage);

        void onAnimationEnd();
    }
}
