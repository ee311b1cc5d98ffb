package com.lm.fucamera.capture;

import android.graphics.Bitmap;

/**
 * What to do with a captured picture.
 */
public interface CaptureAction {
    /**
     * picture is the taken picture, or the preview frame when taking one failed; null when there
     * was no frame either.
     */
    void onCaptured(Bitmap picture);
}
