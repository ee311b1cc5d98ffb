package com.lemon.faceu.openglfilter.gpuimage.group;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

import java.util.List;

/**
 * Two groups drawn one after the other: the first is the chain before (getBeforeFilters), the
 * second the main chain (getFilters).
 */
public class ComposedFilterGroup extends FilterGroup {
    private final FilterGroup before;
    private final FilterGroup main;

    public ComposedFilterGroup(FilterGroup before, FilterGroup main) {
        this.before = before;
        this.main = main;
        // Added in this order, so before draws ahead of main.
        addFilter(before);
        addFilter(main);
    }

    @Override
    public List<GpuImageFilter> getFilters() {
        // Reports main's filters, not the two groups this one holds.
        return main.getFilters();
    }

    @Override
    public List<GpuImageFilter> getBeforeFilters() {
        // Reports the before group's filters, not this group's own members.
        return before.getFilters();
    }
}
