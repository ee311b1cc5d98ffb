package com.lemon.faceu.plugin.camera.frame;

import com.lm.fucamera.display.FrameBitmapSource;

/**
 * Keeps the last captured frame in memory for the decorate page that opens after the shot.
 */
public class PreviewFrameHolder {

    private static final PreviewFrameHolder INSTANCE = new PreviewFrameHolder();

    private FrameBitmapSource frame;

    public static PreviewFrameHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so the page that captures and the page that reads may run on different threads;
     * one frame only.
     */
    public synchronized void setFrame(FrameBitmapSource frame) {
        this.frame = frame;
    }

    public synchronized FrameBitmapSource getFrame() {
        return frame;
    }

    public synchronized void clear() {
        // Drops the reference so the frame can be collected.
        frame = null;
    }
}
