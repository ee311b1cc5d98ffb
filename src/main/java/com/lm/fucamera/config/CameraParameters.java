package com.lm.fucamera.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Raw camera parameters (key and value as android.hardware.Camera.Parameters has them) to apply
 * together.
 */
public class CameraParameters {
    /**
     * Insertion order is kept, so values are applied in the order set; setting a key again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public CameraParameters set(String key, String value) {
        values.put(key, value);
        return this;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
