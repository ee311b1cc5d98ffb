package com.lm.camerabase.common.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The camera library's shared worker thread, started on first use.
 */
public class HandlerHolder {

    private static Handler handler;

    /**
     * Synchronized so two first callers cannot start two threads; nothing here quits the thread,
     * so it lives on.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("camera_handler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
