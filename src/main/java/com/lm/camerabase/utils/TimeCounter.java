package com.lm.camerabase.utils;

/**
 * Measures one named step: end() logs the milliseconds since the last start().
 */
public class TimeCounter {

    private final String name;
    private long startTime;

    public TimeCounter(String name) {
        this.name = name;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void end() {
        // Wall-clock time, so a clock change during the step skews the figure; end() can be called
        // again for the time since the same start().
        Logger.d("TimeCounter", name + ": " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
