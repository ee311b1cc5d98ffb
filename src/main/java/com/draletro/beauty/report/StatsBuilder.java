package com.draletro.beauty.report;

import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the statistics of one shot (type 1 a photo, 2 a video) from what the camera page knew
 * when it was taken. A shot without a start or end reason was started or ended by the shutter
 * icon.
 */
public class StatsBuilder {

    private static final String TAG = "StatsBuilder";

    /**
     * What the camera page knew of the shot; build fills resultJson.
     */
    public static class StatsParams {
        public int type;
        public boolean watermarkCapture;
        public boolean tapCapture;
        public boolean countdownEnabled;
        public boolean flashEnabled;
        public boolean frontCamera;
        public long effectId;
        public Object cameraDevice;
        public int cameraDirection;
        public String ratioText;
        public String startReason;
        public String endReason;
        public long recordDuration;
        public String extraText;
        public Object baseFilter;
        public Object faceFilter;
        public String fuzzyTag;
        public int countdownType;
        public boolean gestureEnabled;
        public JSONObject resultJson;
    }

    public static void build(StatsParams params) {
        // The defaults are written into params itself, so the caller sees the filled reasons after
        // build.
        if (params.startReason == null) {
            params.startReason = "click_icon";
        }
        // Only a video gets an end reason; a photo keeps null.
        if (params.type == 2 && params.endReason == null) {
            params.endReason = "click_icon";
        }
        JSONObject json = new JSONObject();
        try {
            // Any type other than 2 is reported as a picture.
            json.put("type", params.type == 2 ? "video" : "picture");
            json.put("effect_id", params.effectId);
            json.put("camera", params.frontCamera ? "front" : "rear");
            json.put("direction", params.cameraDirection);
            json.put("ratio", params.ratioText);
            json.put("flash", params.flashEnabled ? "on" : "off");
            json.put("watermark_capture", params.watermarkCapture ? "on" : "off");
            json.put("touch_capture", params.tapCapture ? "on" : "off");
            // The countdown type is reported only when the countdown is on, else 0.
            json.put("countdown", params.countdownEnabled ? params.countdownType : 0);
            json.put("gesture", params.gestureEnabled ? "on" : "off");
            json.put("start_reason", params.startReason);
            if (params.type == 2) {
                json.put("end_reason", params.endReason);
                json.put("duration", params.recordDuration);
            }
            // Only whether each filter is present is reported.
            json.put("filter_ready", params.baseFilter != null);
            json.put("face_filter", params.faceFilter != null);
            // An empty extra is left out.
            if (params.extraText != null && !params.extraText.isEmpty()) {
                json.put("extra", params.extraText);
            }
            if (params.fuzzyTag != null) {
                json.put("fuzzy_tag", params.fuzzyTag);
            }
        } catch (JSONException e) {
            // On failure, the fields put so far stay in the JSON.
            Logger.w(TAG, "can't build the stats: " + e.getMessage());
        }
        // resultJson is always set after build, never null.
        params.resultJson = json;
    }
}
