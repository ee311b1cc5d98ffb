package com.lemon.faceu.plugin.camera.misc;

/**
 * One beauty, makeup, filter or sticker choice handed to the camera page. The page keys items by
 * slot and maps category and slot to a place in its filter chain.
 */
public class EffectItem {
    public boolean enabled;
    public int slot;
    public int category;
    /**
     * Above 0 it becomes the filter's id; at or below 0 the filter has none.
     */
    public int resId;
    public int type;
    /** The directory the item's resources were unpacked to. */
    public String dir;
    /**
     * May be empty: ResourceFilter then uses the pass-through shader.
     */
    public String vertexSrc;
    public String fragmentSrc;
    public String extra;
}
