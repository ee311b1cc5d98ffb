package com.lemon.faceu.common.filter;

import com.lemon.faceu.common.effect.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One filter group of the server's filter list: its records (items) and their ids, the filter
 * picked when the user has none, and the group's names and icons.
 */
public class FilterGroup {
    /**
     * groupId is a primitive long, so getId never returns null and setId(null) throws when
     * unboxing.
     */
    public long groupId;
    public List<EffectInfo> items;
    private List<Long> itemIds;
    private String name;
    private String displayName;
    private Long defaultFilterId;
    private String iconUrl;
    private String selectedIconUrl;

    public FilterGroup() {
    }

    /**
     * The lists are copied, so clearing the copy's items leaves the original's.
     */
    public FilterGroup(FilterGroup other) {
        this.groupId = other.groupId;
        // Shallow copy: the lists are new, but they hold the same EffectInfo objects, so a change
        // to an item's fields shows in both groups.
        this.items = other.items == null ? null : new ArrayList<>(other.items);
        this.itemIds = other.itemIds == null ? null : new ArrayList<>(other.itemIds);
        this.name = other.name;
        this.displayName = other.displayName;
        this.defaultFilterId = other.defaultFilterId;
        this.iconUrl = other.iconUrl;
        this.selectedIconUrl = other.selectedIconUrl;
    }

    public Long getId() {
        return groupId;
    }

    public void setId(Long id) {
        this.groupId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getDefaultFilterId() {
        return defaultFilterId;
    }

    public void setDefaultFilterId(Long defaultFilterId) {
        this.defaultFilterId = defaultFilterId;
    }

    /**
     * Returns the stored list itself, so changes made through it change this group.
     */
    public List<EffectInfo> getItems() {
        return items;
    }

    public void setItems(List<EffectInfo> items) {
        // Stores the caller's list, not a copy; later changes to that list show here.
        this.items = items;
    }

    public List<Long> getItemIds() {
        return itemIds;
    }

    public void setItemIds(List<Long> itemIds) {
        this.itemIds = itemIds;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public void setSelectedIconUrl(String selectedIconUrl) {
        this.selectedIconUrl = selectedIconUrl;
    }
}
