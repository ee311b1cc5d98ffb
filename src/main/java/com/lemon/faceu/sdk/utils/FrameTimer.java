package com.lemon.faceu.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its callback on the given looper: once after a delay, or after a delay and then every
 * period until stopped.
 */
public class FrameTimer {

    public interface FrameTimerCallback {
        void onTick();
    }

    private final Handler handler;
    private final FrameTimerCallback callback;
    /**
     * 0 means one shot; start sets it before the first tick is posted.
     */
    private long period;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Queued before the callback, so a stop or start inside it wins.
            if (period > 0) {
                handler.postDelayed(this, period);
            }
            callback.onTick();
        }
    };

    public FrameTimer(Looper looper, FrameTimerCallback callback) {
        this.handler = new Handler(looper);
        this.callback = callback;
    }

    public void start(long delay) {
        start(delay, 0);
    }

    public void start(long delay, long period) {
        // Clears a tick already queued, so a restart never leaves two ticks running side by side.
        stop();
        this.period = period;
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        // Removes only a queued tick; a tick that is already running still calls its callback.
        handler.removeCallbacks(tick);
    }
}
