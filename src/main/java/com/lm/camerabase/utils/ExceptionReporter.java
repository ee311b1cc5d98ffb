package com.lm.camerabase.utils;

/**
 * Receives the exceptions the camera library catches and logs as errors.
 */
public interface ExceptionReporter {

    /**
     * Logger.e hands it a non-null Throwable after both loggers have written the line.
     */
    void report(Throwable throwable);
}
