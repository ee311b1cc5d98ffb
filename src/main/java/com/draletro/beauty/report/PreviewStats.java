package com.draletro.beauty.report;

import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports failures of the preview's video encoding.
 */
public class PreviewStats {

    /**
     * One shared instance; it keeps no state.
     */
    public static final PreviewStats INSTANCE = new PreviewStats();

    public void reportCodecCrash(int width, int height, String encoderName, int errorCode, String errorMessage) {
        Map<String, String> params = new HashMap<>();
        // For example, 1280 and 720 give "1280x720".
        params.put("size", width + "x" + height);
        params.put("encoder", encoderName);
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_message", errorMessage);
        Analytics.report("media_codec_crash", params, new EventListener[]{EventListener.TOUTIAO});
    }
}
