package com.lm.fucamera.beauty;

/**
 * Stand-in for the native beauty processor that works on high-quality pictures (acne-spot removal).
 * Without the native library it only keeps the switch; pictures are not changed.
 */
public class BeautyProcessor {
    private volatile boolean acneSpotEnabled;

    public void setAcneSpotEnabled(boolean enabled) {
        acneSpotEnabled = enabled;
    }
}
