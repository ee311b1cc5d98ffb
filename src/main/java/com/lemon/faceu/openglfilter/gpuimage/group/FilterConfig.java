package com.lemon.faceu.openglfilter.gpuimage.group;

import com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A filter-group effect's settings (FilterLoader.loadConfigFile): its tip, intensity and focus
 * flag, and its filter groups by key, each mapping a trigger type to the filter drawn for it.
 * FilterFactory builds the group named by groupKey.
 */
public class FilterConfig {

    /**
     * One filter of a group: its effect type, its shader sources (empty: the image unchanged) and
     * the extra data its shader uses.
     */
    public static class Item {
        public int type;
        public String vertexSrc = "";
        public String fragmentSrc = "";
        public String extra = "";
        /**
         * Set when the item's type names a makeup filter (FilterLoader.loadConfigFile).
         */
        public MakeupConfig makeup;
    }

    private final String tipText;
    private final int intensity;
    /**
     * On unless the effect data turns it off.
     */
    public boolean autoFocus = true;
    /**
     * A LinkedHashMap keeps groups in the order they were put. The item order comes from each
     * inner map.
     */
    public Map<String, Map<Integer, Item>> groupMap = new LinkedHashMap<>();
    /**
     * Null until set. FilterFactory then finds no group and builds an empty one.
     */
    public String groupKey;

    public FilterConfig(String tipText, int intensity) {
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
