/*
 * Steps through the filters of one FilterGroup as a ring and starts loading the one chosen. The
 * constructor copies the group's items into an array and a matching id list, and selectFilter
 * records which id is current. The previous/next methods work out the neighbouring position and
 * pass it to applyFilterAt, which runs a FilterLoadTask and reports the loaded FilterParam through
 * the FilterChangeListener. Instances built with rememberSelection read and write one static id,
 * so they follow each other's choice.
 */
package com.draletro.beauty.filter;

import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.plugin.camera.misc.FilterParam;

import java.util.ArrayList;
import java.util.List;

public class FilterSwitcher {

    // Shared by all instances that remember the selection
    private static long selectedFilterId;

    /**
     * Position of currentFilterId in filterIds. It is -1 when that id is not in this group, and 0
     * before any selection.
     */
    private int currentIndex = 0;
    private long currentFilterId;

    /**
     * Ids in the same order as the filters array, so a position in one is the same position in the
     * other. Null when the group is missing or has no items.
     */
    private List<Long> filterIds;
    private EffectInfo[] filters;
    private FilterGroup filterGroup;
    private FilterChangeListener changeListener;
    private boolean rememberSelection;

    public FilterSwitcher(FilterGroup filterGroup, boolean rememberSelection) {
        this.rememberSelection = rememberSelection;
        this.filterGroup = filterGroup;
        initialize();
    }

    /**
     * Reads both filterGroup and rememberSelection, so the constructor must set them first.
     * Without rememberSelection the id stays 0 and the index stays 0.
     */
    private void initialize() {
        if (this.filterGroup != null) {
            this.filters = this.filterGroup.getItems().toArray(new EffectInfo[this.filterGroup.getItems().size()]);
            buildIdList();
        } else {
            this.filters = null;
        }
        if (this.rememberSelection) {
            this.currentFilterId = selectedFilterId;
            this.currentIndex = indexOfId(this.currentFilterId);
        }
    }

    /**
     * With rememberSelection the id also goes into the shared static, which every remembering
     * instance reads back in getCurrentIndex. An id that is not in this group leaves currentIndex
     * at -1.
     */
    public void selectFilter(long filterId) {
        if (this.rememberSelection) {
            selectedFilterId = filterId;
        }
        this.currentFilterId = filterId;
        this.currentIndex = indexOfId(this.currentFilterId);
    }

    private void buildIdList() {
        if (this.filters != null && this.filters.length > 0) {
            this.filterIds = new ArrayList<>();
            for (int i = 0; i < this.filters.length; i++) {
                this.filterIds.add(this.filters[i].getId());
            }
            return;
        }
        this.filterIds = null;
    }

    /**
     * Steps back one place with wrap-around. With four ids, index 2 gives 1 and index 0 gives 3.
     * An index of -1 (current id not in the group) is treated as 0, so it also gives 3. The stored
     * index is not moved, so a second call without selectFilter returns the same neighbour.
     * Returns 0 when there are no ids.
     */
    public long getPreviousFilterId() {
        long filterId = 0;
        int currentIndex = getCurrentIndex();
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (this.filterIds != null && this.filterIds.size() > 0) {
            if (currentIndex <= 0) {
                currentIndex = this.filterIds.size() - 1;
            } else {
                currentIndex--;
            }
            filterId = applyFilterAt(currentIndex);
        }
        return filterId;
    }

    /**
     * Steps forward modulo the size. With four ids, index 3 gives (3+1)%4 = 0, and -1 is first
     * raised to 0, giving 1. Like the backward step, it returns 0 when there are no ids and leaves
     * the stored index unchanged.
     */
    public long getNextFilterId() {
        long filterId = 0;
        int currentIndex = getCurrentIndex();
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (this.filterIds != null && this.filterIds.size() > 0) {
            filterId = applyFilterAt((currentIndex + 1) % this.filterIds.size());
        }
        return filterId;
    }

    /**
     * For remembering instances this first re-reads the shared static id, so a selectFilter call
     * on another instance changes the result here.
     */
    public int getCurrentIndex() {
        if (this.rememberSelection) {
            this.currentFilterId = selectedFilterId;
            this.currentIndex = indexOfId(this.currentFilterId);
        }
        return this.currentIndex;
    }

    /**
     * Returns -1 both for a missing or empty list and for an absent id. The id is boxed because
     * the list holds Long values.
     */
    int indexOfId(long filterId) {
        if (this.filterIds == null || this.filterIds.size() <= 0) {
            return -1;
        }
        return this.filterIds.indexOf(Long.valueOf(filterId));
    }

    public EffectInfo getCurrentFilter() {
        // Tests the shared static id for remembering instances, otherwise this instance's id. While
        // it is 0, this returns null.
        if ((this.rememberSelection ? selectedFilterId : this.currentFilterId) == 0 || this.filters == null) {
            return null;
        }
        // Scans for the entry whose id field equals this instance's currentFilterId. No match
        // gives null.
        for (EffectInfo filter : this.filters) {
            if (filter.id.longValue() == this.currentFilterId) {
                return filter;
            }
        }
        return null;
    }

    // Starts loading the filter asynchronously and returns its id right away
    public long applyFilterAt(int index) {
        if (this.filterGroup == null || this.filters == null) {
            return 0;
        }
        // index must be inside the filters array. The previous/next methods meet this because
        // filterIds was built from this same array.
        final EffectInfo filter = this.filters[index];
        if (filter == null) {
            return 0;
        }

        // changeListener is read when the load reports back, not now, so a listener set after this
        // call still gets the result. The index reported is the one passed here, and autoApply is
        // always true.
        FilterLoadTask loadCall = new FilterLoadTask(this.filterGroup, filter.getId(),
            new FilterLoadTask.LoadCallback() {
                @Override
                public void onLoaded(long groupId, long filterId, FilterParam result) {
                    if (changeListener != null) {
                        changeListener.onFilterChanged(index, groupId, result, filter, true);
                    }
                }
            });
        loadCall.execute();
        return filter.getId();
    }

    public void setChangeListener(FilterChangeListener filterChangeListener) {
        this.changeListener = filterChangeListener;
    }

    /**
     * Receives the position, the group id reported by the load, the loaded parameters and the
     * EffectInfo that was loaded.
     */
    public interface FilterChangeListener {
        void onFilterChanged(int currentIndex, long groupId, FilterParam result, EffectInfo filter, boolean autoApply);
    }
}
