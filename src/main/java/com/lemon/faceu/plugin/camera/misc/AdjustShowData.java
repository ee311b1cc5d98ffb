package com.lemon.faceu.plugin.camera.misc;

/**
 * An adjust item: a filter with its own values (all 0: the adjust filter's defaults).
 */
public class AdjustShowData extends FilterParam {
    /**
     * 0 means unset, so a value set to exactly 0 counts as not set.
     */
    public float brightness;
    public float contrast;
    public float saturation;
    public float sharpness;
    public float highlight;
    public float shadow;
    public float temperature;

    /**
     * True when any of the six adjust values was set.
     */
    public boolean hasCustomParams() {
        return brightness != 0 || contrast != 0 || saturation != 0 || sharpness != 0 || highlight != 0 || shadow != 0;
    }
}
