/*
 * Holds static launch timestamps that other code sets, then either logs all of them as offsets
 * from startTime or builds a one-time first-frame report. A field that was never set stays 0 and
 * logs as minus startTime.
 */
package com.lemon.faceu.common.monitor;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;

public class TimeMonitor {
    /**
     * Set once a first-frame report is built, so later calls return null; nothing here resets it.
     */
    static boolean hasReportedFirstFrame = false;
    public static long startTime;
    public static long appInitTime;
    public static long appCreateMidTime;
    public static long appCreateEndTime;
    public static long cameraInitBeginTime;
    public static long cameraInitTime;
    public static long mainActivityCreateTime;
    public static long mainActivityResumeTime;
    public static long loadingActivityCreateTime;
    public static long appCreateBeginTime;
    public static long fragmentInitTime;
    public static long startPreviewTime;
    public static long firstCameraFrameTime;
    public static long firstDrawFrameTime;
    public static long gotoMainTime;

    /**
     * Each value is printed as an offset from startTime. Example: startTime 5000 and
     * cameraInitTime 5400 log "Camera init: 400".
     */
    public static void logTimings() {
        long baseline = startTime;
        Logger.info("TimeMonitor", "AppLog init: %d," +
                        "App create begin: %d, App create Mid: %d, App create end: %d, LoadingActivity create: %d, " +
                        "Begin goto Main: %d, MainActivity create: %d, MainActivity resume: %d, fragment init: %d, " +
                        "Camera init begin: %d, Camera init: %d, " +
                        "Start preview: %d, " +
                        "First Camera Frame: %d, First Draw Frame: %d",
                appInitTime - baseline, appCreateBeginTime - baseline, appCreateMidTime - baseline, appCreateEndTime - baseline, loadingActivityCreateTime - baseline,
                gotoMainTime - baseline, mainActivityCreateTime - baseline, mainActivityResumeTime - baseline, fragmentInitTime - baseline,
                cameraInitBeginTime - baseline, cameraInitTime - baseline,
                startPreviewTime - baseline,
                firstCameraFrameTime - baseline, firstDrawFrameTime - baseline);
    }

    /**
     * Returns null if a report was already built or if firstCameraFrameTime is still 0. Example:
     * startTime 1000 and firstCameraFrameTime 1850 give {receiveFirstFrame=850}.
     */
    public static HashMap<String, Object> buildFirstFrameReport() {
        if (hasReportedFirstFrame || firstCameraFrameTime == 0) {
            return null;
        }
        hasReportedFirstFrame = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("receiveFirstFrame", firstCameraFrameTime - startTime);
        return params;
    }
}
