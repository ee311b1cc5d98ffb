package com.draletro.beauty.basic.filter.beauty.data;

import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.BaseFilterItem;

import java.util.List;

/**
 * A row of the beauty panel's fold list: the record it shows and the records it unfolds to.
 */
public class GroupFilterItem extends BaseFilterItem {
    private final EffectInfo filterItem;
    private final List<EffectInfo> children;
    /**
     * UI state only; it starts false and is never read from the record.
     */
    private boolean selected;

    public GroupFilterItem(EffectInfo filterItem, List<EffectInfo> children) {
        this.filterItem = filterItem;
        // The list is kept as given, not copied; getChildren hands out this same list.
        this.children = children;
    }

    public Long getId() {
        return filterItem.id;
    }

    public EffectInfo getFilterItem() {
        return filterItem;
    }

    @Override
    public List<EffectInfo> getChildren() {
        return children;
    }

    @Override
    public int getItemCount() {
        // Null children count as zero items.
        return children == null ? 0 : children.size();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getDisplayName() {
        return filterItem.getDisplayName();
    }

    /**
     * A built-in row has its icon in the app and needs no download.
     */
    public boolean isBuiltIn() {
        return filterItem.local;
    }

    public String getIconName() {
        return filterItem.iconUrl;
    }

    /**
     * The full-screen icon comes from the record's selectedIconUrl.
     */
    public String getFullscreenIconName() {
        return filterItem.selectedIconUrl;
    }
}
