package com.lm.camerabase.utils;

/**
 * Where the camera library's log lines go; msg is a String.format pattern for args.
 */
public interface CameraLogger {

    void d(String TAG, String msg, Object... args);

    void i(String TAG, String msg, Object... args);

    void w(String TAG, String msg, Object... args);

    void e(String TAG, String msg, Object... args);

    /**
     * The Throwable form carries no format args, so Logger passes msg as written.
     */
    void e(String TAG, String msg, Throwable tr);
}
