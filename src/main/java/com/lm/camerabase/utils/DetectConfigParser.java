package com.lm.camerabase.utils;

import com.lm.camerabase.detect.FaceDetector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a detection config from JSON whose keys are the names of the Config fields, e.g.
 * {"enabled":true,"enableHand":true,"detectFlags":4096}. Absent keys keep their defaults; text that
 * is not a JSON object gives the default config.
 */
public class DetectConfigParser {

    public static FaceDetector.Config parse(String json) {
        FaceDetector.Config config = new FaceDetector.Config();
        // Null or empty text gives the default config without logging anything.
        if (json == null || json.isEmpty()) {
            return config;
        }
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            Logger.e("DetectConfigParser", "bad detect config: " + json, e);
            return config;
        }
        // Each opt call falls back to the field's current value, so an absent key, or one that
        // cannot be read as the field's type, keeps its default.
        config.enabled = object.optBoolean("enabled", config.enabled);
        config.keepSampleImage = object.optBoolean("keepSampleImage", config.keepSampleImage);
        config.enablePortrait = object.optBoolean("enablePortrait", config.enablePortrait);
        config.enablePortraitProcess = object.optBoolean("enablePortraitProcess", config.enablePortraitProcess);
        config.enableFaceExtra = object.optBoolean("enableFaceExtra", config.enableFaceExtra);
        config.enableIris = object.optBoolean("enableIris", config.enableIris);
        config.enableHair = object.optBoolean("enableHair", config.enableHair);
        config.enableHand = object.optBoolean("enableHand", config.enableHand);
        // optInt turns a fractional number into an int, so 4096.7 gives 4096.
        config.detectFlags = object.optInt("detectFlags", config.detectFlags);
        config.enableHandKeyPoint = object.optBoolean("enableHandKeyPoint", config.enableHandKeyPoint);
        config.enableFaceAttribute = object.optBoolean("enableFaceAttribute", config.enableFaceAttribute);
        config.enableSky = object.optBoolean("enableSky", config.enableSky);
        config.enableCatFace = object.optBoolean("enableCatFace", config.enableCatFace);
        config.enableMug = object.optBoolean("enableMug", config.enableMug);
        config.enableSlam = object.optBoolean("enableSlam", config.enableSlam);
        config.enableSkeleton = object.optBoolean("enableSkeleton", config.enableSkeleton);
        return config;
    }
}
