/*
 * A click on a filter inside an expanded group. handleSelect stores this filter as the group's
 * selected child, turns edit mode on and always returns true, so the base onClick either reports a
 * selectable filter or applies it by its state. applyFilter overwrites the page's selected filter
 * with 90001L, hands the group id to onFilterApplied and refreshes the group.
 */
package com.draletro.beauty.basic.filter.click;

import com.lemon.faceu.common.filter.BaseFilterItem;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.draletro.beauty.basic.filter.FilterAdapter;
import com.draletro.beauty.basic.filter.FilterAdapter.FilterAdapterListener;
import com.draletro.beauty.basic.filter.beauty.FilterHolder;
import com.draletro.beauty.basic.filter.beauty.data.GroupFilterItem;
import com.draletro.beauty.basic.filter.beauty.model.FilterModel;

/**
 * 点击二级列表中的滤镜
 */
public class CachedFilterClick extends BaseFilterClick {
    public CachedFilterClick(FilterHolder holder, int position, FilterModel filterData, BaseFilterItem listData, FilterAdapter filterAdapter, long pageId,
                             FilterAdapterListener filterListener) {
        super(holder, position, filterData, listData, filterAdapter, pageId, filterListener);

    }

    @Override
    boolean handleSelect(BaseFilterItem listData) {
        // listData must be a GroupFilterItem, or this cast throws. filterListener must also be
        // non-null here.
        GroupFilterItem group = ((GroupFilterItem) listData);
        filterAdapter.getSelectedChildren().put(group.getId(), filterId);
        filterListener.setEditMode(true);
        return true;
    }


    @Override
    void applyFilter(FilterParam filterParam) {
        // This replaces the filterId that the base onClick just stored for this page.
        filterAdapter.getSelectedFilters().put(pageId, 90001L);
        GroupFilterItem groupData = ((GroupFilterItem) listData);
        filterListener.onFilterApplied(position, pageId, filterParam, filterData.getFilterInfo(), groupData.getId());
        filterAdapter.refreshGroup(listData);
    }
}
