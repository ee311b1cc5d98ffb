package com.lemon.faceu.plugin.camera.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * What the camera page is using right now: the lens and the ids of the effects in its filter
 * chain, by name ("smooth_id", "sticker_id", ...). Each chain rebuild resets and refills it.
 */
public class CameraStats {

    private static final CameraStats INSTANCE = new CameraStats();

    private final Map<String, Long> values = new HashMap<>();
    private boolean frontCamera;

    public static CameraStats getInstance() {
        return INSTANCE;
    }

    public synchronized void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public synchronized void put(String name, long value) {
        values.put(name, value);
    }

    public synchronized boolean isFrontCamera() {
        return frontCamera;
    }

    public synchronized Map<String, Long> getValues() {
        // A copy, so callers can iterate over it without holding the lock.
        return new HashMap<>(values);
    }

    public synchronized void reset() {
        // Clears the ids only; the lens flag stays as it was.
        values.clear();
    }
}
