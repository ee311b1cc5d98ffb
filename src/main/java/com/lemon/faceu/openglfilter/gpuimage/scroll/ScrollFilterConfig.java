package com.lemon.faceu.openglfilter.gpuimage.scroll;

/**
 * A scroll effect's settings, read by FilterLoader.loadScrollFilter.
 */
public class ScrollFilterConfig {
    private final String tipText;
    private final int intensity;

    public ScrollFilterConfig(String tipText, int intensity) {
        this.tipText = tipText;
        this.intensity = intensity;
    }

    public String getTipText() {
        return tipText;
    }

    public int getIntensity() {
        return intensity;
    }
}
