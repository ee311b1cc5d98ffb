package com.lemon.faceu.openglfilter.gpuimage.pifilter;

/**
 * A Pi effect's settings, read by FilterLoader.loadPiFilterConfig.
 */
public class PiConfig {
    /**
     * Whether the camera may keep focusing on its own while the effect runs.
     */
    public boolean autoFocus = true;
    /**
     * Whether the effect's params were read (FilterLoader throws when they can't be).
     */
    public boolean valid = true;
}
