package com.lm.fucamera.display;

/**
 * Which parts of the provider's work are on; both are on by default.
 */
public class FeatureFlags {
    public boolean trackingEnabled = true;
    /**
     * Public fields, so a caller can set them directly before handing the flags to a provider.
     */
    public boolean detectionEnabled = true;

    /**
     * Whether the preview texture follows the camera.
     */
    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public boolean isDetectionEnabled() {
        return detectionEnabled;
    }
}
