package com.lm.fucamera.display;

/**
 * Waits for the face detection of a captured picture.
 */
public interface DetectResultHolder {
    /**
     * Called once the detection has finished; the results can be read from then on.
     */
    void notifyDetectFinish();
}
