package com.lemon.faceu.plugin.camera.stats;

import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Reports the figures of a shot together with what CameraStats holds at that moment. The shots
 * of one visit of the camera page are numbered; stop ends the visit.
 */
public class CameraStatsReporter {

    private static final String TAG = "CameraStatsReporter";

    private static final CameraStatsReporter INSTANCE = new CameraStatsReporter();

    private int shotIndex;

    public static CameraStatsReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void report(JSONObject shotJson) {
        CameraStats stats = CameraStats.getInstance();
        try {
            // Parsed from text so that the caller's object is left unchanged.
            JSONObject json = new JSONObject(shotJson.toString());
            for (Map.Entry<String, Long> e : stats.getValues().entrySet()) {
                // A stats name that is also in the shot replaces the shot's value.
                json.put(e.getKey(), e.getValue());
            }
            json.put("front_camera", stats.isFrontCamera() ? 1 : 0);
            // The first shot after stop is 1. A JSONException above skips the increment.
            json.put("shot_index", ++shotIndex);
            Analytics.reportJson("camera_stats", json, EventListener.TOUTIAO);
        } catch (JSONException e) {
            Logger.w(TAG, "can't build the stats: " + e.getMessage());
        }
    }

    public synchronized void stop() {
        shotIndex = 0;
    }
}
