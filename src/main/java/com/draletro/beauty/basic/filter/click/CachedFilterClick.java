package com.draletro.beauty.basic.filter.click;

import com.lemon.faceu.common.model.ItemList;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.draletro.beauty.basic.filter.FilterAdapter;
import com.draletro.beauty.basic.filter.FilterAdapter.FilterAdapterListener;
import com.draletro.beauty.basic.filter.beauty.FilterHolder;
import com.draletro.beauty.basic.filter.beauty.model.FilterGroup;
import com.draletro.beauty.basic.filter.beauty.model.FilterModel;

/**
 * 点击二级列表中的滤镜
 */
public class CachedFilterClick extends BaseFilterClick {
    public CachedFilterClick(FilterHolder holder, int position, FilterModel filterData, ItemList listData, FilterAdapter filterAdapter, long pageId,
                             FilterAdapterListener filterListener) {
        super(holder, position, filterData, listData, filterAdapter, pageId, filterListener);

    }

    /**
     * Stores this child as the group's replacement and turns edit mode on; always returns true, so
     * the base class goes on to selection.
     */
    @Override
    boolean handleSelect(ItemList listData) {
        FilterGroup group = ((FilterGroup) listData);
        filterAdapter.getReplacementIds().put(group.getId(), filterId);
        filterListener.onEditModeChanged(true);
        return true;
    }


    @Override
    void applyFilter(FilterParam filterParam) {
        // The page's selected id becomes the fixed value 90001 rather than this child's id, the
        // same value SelectFilterClick checks on page 1.
        filterAdapter.getSelectedIds().put(pageId, 90001L);
        FilterGroup groupData = ((FilterGroup) listData);
        // Passes the group id as the last argument, where SelectFilterClick.applyFilter passes -1.
        filterListener.onItemSelected(position, pageId, filterParam, filterData.getFilterInfo(), groupData.getId());
        filterAdapter.refreshGroup(listData);
    }
}
