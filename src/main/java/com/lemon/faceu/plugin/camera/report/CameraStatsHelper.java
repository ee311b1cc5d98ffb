package com.lemon.faceu.plugin.camera.report;

import com.lemon.faceu.plugin.camera.stats.CameraStats;
import com.lm.fucamera.controller.CameraInfo;

/**
 * Puts the figures of a taken picture into CameraStats, and tells whether face detection is
 * failing: a detection that runs but finds no face while taking over 200 ms a frame.
 */
public class CameraStatsHelper {

    private static final long SLOW_DETECT_MS = 200L;

    public static void recordPictureSize(int width, int height) {
        CameraStats.getInstance().put("picture_width", width);
        CameraStats.getInstance().put("picture_height", height);
    }

    public static void recordTakePicture(boolean hq, long saveDuration, CameraInfo cameraInfo) {
        CameraStats stats = CameraStats.getInstance();
        // Values are longs, so the flag is stored as 1 or 0.
        stats.put("hq_picture", hq ? 1 : 0);
        stats.put("picture_save_time", saveDuration);
        // Without camera info, the lens from the last report stays.
        if (cameraInfo != null) {
            stats.setFrontCamera(cameraInfo.frontCamera);
        }
    }

    public static boolean hasFaceException() {
        Long detectTime = CameraStats.getInstance().getValues().get("detect_time");
        Long faceCount = CameraStats.getInstance().getValues().get("face_count");
        // Example: 250 ms with no face_count counts as failing, while a missing detect_time never
        // does.
        return detectTime != null && detectTime > SLOW_DETECT_MS && (faceCount == null || faceCount == 0);
    }
}
