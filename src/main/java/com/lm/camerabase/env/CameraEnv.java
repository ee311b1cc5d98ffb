package com.lm.camerabase.env;

import android.content.Context;

import com.lm.camerabase.app.AppContextHolder;

/**
 * The camera library's environment: its context, the settings of its frame pipeline and how the
 * open camera's preview frames are turned upright.
 */
public class CameraEnv {

    /**
     * One Settings for the whole library; its field is volatile, so a change reaches other threads
     * without locking.
     */
    private static final Settings settings = new Settings();
    /**
     * Volatile so FrameBuffer.put sees the latest value set when the camera opened, without
     * locking.
     */
    private static volatile int previewRotation;
    private static volatile boolean previewMirrored;

    public static Context getContext() {
        return AppContextHolder.getContext();
    }

    public static Settings getSettings() {
        return settings;
    }

    /**
     * Set by the camera device when it opens: the clockwise degrees that turn its preview frames
     * upright, and whether they are then mirrored (front camera).
     */
    public static void setPreviewOrientation(int rotation, boolean mirrored) {
        previewRotation = rotation;
        previewMirrored = mirrored;
    }

    public static int getPreviewRotation() {
        return previewRotation;
    }

    public static boolean isPreviewMirrored() {
        return previewMirrored;
    }

    public static class Settings {
        /**
         * When set, a new detection starts only after a frame has been drawn since the last one.
         */
        public volatile boolean waitForDetect;
    }
}
