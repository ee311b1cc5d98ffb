package com.lm.camerabase.utils;

import com.lm.camerabase.detect.FaceDetector;

/**
 * The detection config for the filters in use, named by filterName: detection is on while some
 * filter is in use.
 */
public class ConfigUtil {

    public static FaceDetector.Config loadConfig(String filterName) {
        FaceDetector.Config config = new FaceDetector.Config();
        // Only whether a filter is named matters: null or empty turns detection off, any other
        // name turns it on.
        config.enabled = filterName != null && !filterName.isEmpty();
        return config;
    }
}
