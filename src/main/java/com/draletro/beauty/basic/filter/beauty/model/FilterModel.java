package com.draletro.beauty.basic.filter.beauty.model;

import com.lemon.faceu.common.effect.EffectInfo;

/**
 * One item of the beauty list seen through its effect record: the ids, names and icons a row
 * shows, and whether it applies without downloaded data (a built-in item).
 */
public class FilterModel {

    private final EffectInfo info;

    public FilterModel(EffectInfo info) {
        this.info = info;
    }

    public long getId() {
        return info.getId();
    }

    public String getName() {
        return info.getName();
    }

    public String getDisplayName() {
        return info.getDisplayName();
    }

    public EffectInfo getFilterInfo() {
        return info;
    }

    /**
     * Selectable and built-in are the same test: only local items can be picked.
     */
    public boolean isSelectable() {
        return info.local;
    }

    public boolean isBuiltIn() {
        return info.local;
    }

    public String getIconName() {
        return info.iconUrl;
    }

    /**
     * The full-screen icon name is the record's selectedIconUrl.
     */
    public String getFullscreenIconName() {
        return info.selectedIconUrl;
    }
}
