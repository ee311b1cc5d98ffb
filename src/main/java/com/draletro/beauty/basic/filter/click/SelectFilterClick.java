/*
 * A click on a group row. On page 1 the group is expanded and edit mode follows whether it has
 * items; for filter 90001L its remembered child is also reapplied. On other pages, an already
 * selected row only expands. An unselected row selects and expands the group when needed, then
 * applies the remembered child or the first child, and returns false so the base onClick moves on
 * to the state-map check. applyFilter applies the group's own filter with child id -1 and clears
 * the adapter's selection.
 */
package com.draletro.beauty.basic.filter.click;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.BaseFilterItem;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.draletro.beauty.basic.filter.FilterAdapter;
import com.draletro.beauty.basic.filter.FilterAdapter.FilterAdapterListener;
import com.draletro.beauty.basic.filter.beauty.FilterHolder;
import com.draletro.beauty.basic.filter.beauty.data.GroupFilterItem;
import com.draletro.beauty.basic.filter.beauty.model.FilterModel;
import com.moru.cdfe.R;

import java.util.List;

/**
 * 点击加载了自己二级列表的点击事件
 */

public class SelectFilterClick extends BaseFilterClick {
    public SelectFilterClick(FilterHolder holder, int position, FilterModel filterData,
                             BaseFilterItem listData, FilterAdapter filterAdapter, long pageId,
                             FilterAdapterListener filterListener) {
        super(holder, position, filterData, listData, filterAdapter, pageId, filterListener);
    }

    //收起展开列表，并选中列表中的滤镜
    @Override
    boolean handleSelect(BaseFilterItem listData) {
        GroupFilterItem group = ((GroupFilterItem) listData);
        // Every page-1 path returns true, so the base onClick then applies its selectable check.
        if (pageId == 1L) {
            if (filterId == 90001L) {
                filterAdapter.getSelectedFilters().put(pageId, filterId);
                group.setSelected(true);
                filterAdapter.notifyDataSetChanged();

                // The child is looked up under key 90001L, first among the group's children and
                // then in the effect res database.
                Long replaceId = filterAdapter.getSelectedChildren().get(90001L);
                if (replaceId != null) {
                    EffectInfo info = findFilterById(group, replaceId);
                    if (info == null) {
                        info = AppContainer.getInstance().getEffectResDb().findById(replaceId);
                    }
                    if (info != null) {
                        // This call passes a null FilterParam, since only the remembered child is
                        // reapplied.
                        filterListener.onFilterApplied(position, pageId, null, info, replaceId);
                    }
                }
            }
            // Edit mode is off when the group has items and on when it is empty.
            if (listData.getItemCount() > 0) {
                filterListener.setEditMode(false);
            } else {
                filterListener.setEditMode(true);
            }
            filterAdapter.expandGroup(listData);
        } else {
            // Selection is read from the holder's icon state. An already selected row only
            // re-expands and records the filter, then returns true.
            if (holder.isSelected()) {
                filterAdapter.expandGroup(listData);
                filterAdapter.setSelectedFilter(filterId);
            } else {
                boolean hasItem = listData.getItemCount() > 0;
                long lastSelectId = filterAdapter.getSelectedFilter();
                // The reset and expand happen only when a different filter was last selected and
                // the group has items. Re-clicking the same filter skips them, but edit mode is
                // still turned off below.
                if (lastSelectId != filterId && hasItem) {
                    filterListener.setEditMode(false);
                    group.setSelected(true);
                    filterAdapter.clearSelected();
                    filterAdapter.expandGroup(listData);
                    filterAdapter.setSelectedFilter(filterId);
                }
                filterListener.setEditMode(false);
                Object tagObj = holder.getTag(R.id.filter_data_key);
                // Without a FilterParam tag nothing is applied, yet the method still returns
                // false.
                if (tagObj != null) {
                    FilterParam filterParam = (FilterParam) tagObj;
                    if (filterData.isSelectable()) {
                        notifySelected(filterId);
                        // The remembered child is keyed by this group row's filterId. If it is not
                        // among the children, the first child is looked up in the effect set
                        // database.
                        long selectId = filterAdapter.getSelectedChildren().get(filterId);
                        EffectInfo info = findFilterById(group, selectId);
                        if (info == null) {
                            List<EffectInfo> filterInfoList = group.getChildren();
                            if (filterInfoList != null && filterInfoList.size() > 0) {
                                info = AppContainer.getInstance().getEffectSetDb().findById(filterInfoList.get(0).getId());
                            }
                        }
                        if (info != null) {
                            filterListener.onFilterApplied(position, pageId, filterParam, info, filterId);
                        }
                    } else {
                        filterAdapter.notifyPosition(position);
                    }
                }
                // Returning false makes the base onClick skip its selectable handling and go
                // straight to the state map.
                return false;
            }
        }
        return true;
    }

    /**
     * This is a linear scan of the group's children. It returns null when there are no children or
     * no id matches.
     */
    private EffectInfo findFilterById(GroupFilterItem group, long filterId) {
        if (group.getChildren() != null) {
            for (EffectInfo info : group.getChildren()) {
                if (info.getId() == filterId) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    void applyFilter(FilterParam filterParam) {
        // -1 is passed as the child id because the group's own filter is applied, not a child.
        filterListener.onFilterApplied(position, pageId, filterParam, filterData.getFilterInfo(), -1);
        filterAdapter.clearSelected();
    }

}
