package com.draletro.beauty.basic.filter.beauty.data;

import android.content.Context;

import com.draletro.beauty.filter.manager.FilterDataManager;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.filter.FilterGroupData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the beauty panel's fold rows from the filter groups and knows group 2's default items.
 */
public class FilterCatalog {
    private static final long MAKEUP_GROUP_ID = 2L;

    /**
     * The rows of the group groupId: its records without a parent, in list order, each with the
     * records whose parentId is the row's id. Empty when no such group is in the list.
     */
    public static List<GroupFilterItem> getItems(Context context, List<FilterGroup> groups, long groupId) {
        List<GroupFilterItem> rows = new ArrayList<>();
        FilterGroup group = findGroup(groups, groupId);
        if (group == null || group.getItems() == null) {
            return rows;
        }
        for (EffectInfo row : group.getItems()) {
            // Only top-level records (parentId 0) become rows. Children are found by rescanning
            // the whole list, so the cost grows with the square of the group size.
            if (row.parentId != 0) {
                continue;
            }
            List<EffectInfo> children = new ArrayList<>();
            for (EffectInfo item : group.getItems()) {
                // The parentId != 0 test keeps a row with id 0 from taking every top-level record
                // as its child. A record whose parent matches no row lands in no row.
                if (item.parentId != 0 && item.parentId == row.id) {
                    children.add(item);
                }
            }
            rows.add(new GroupFilterItem(row, children));
        }
        return rows;
    }

    /**
     * Type to resource id of group 2's default items: the first child of each of its rows, the
     * pick a row falls back to. Null while there is no filter data.
     */
    public static Map<Integer, Integer> getDefaultLevels() {
        FilterGroupData data = FilterDataManager.getInstance().getFilterData();
        if (data == null) {
            return null;
        }
        Map<Integer, Integer> levels = new HashMap<>();
        for (GroupFilterItem row : getItems(null, data.getGroups(), MAKEUP_GROUP_ID)) {
            if (row.getItemCount() > 0) {
                EffectInfo first = row.getChildren().get(0);
                // Children without a resource id are left out, so the map can hold fewer types
                // than rows. A later row of the same type overwrites an earlier one.
                if (first.resourceId != null) {
                    levels.put(first.type, first.resourceId.intValue());
                }
            }
        }
        return levels;
    }

    private static FilterGroup findGroup(List<FilterGroup> groups, long groupId) {
        if (groups == null) {
            return null;
        }
        for (FilterGroup group : groups) {
            if (group != null && group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }
}
