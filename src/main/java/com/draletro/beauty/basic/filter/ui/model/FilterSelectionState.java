package com.draletro.beauty.basic.filter.ui.model;

import java.util.HashMap;

/**
 * The beauty list's picks: the panel's maps (group id to picked row, row id to picked child),
 * kept as given so the picks reach the panel, the picked row of group 2 (selected filter) and of
 * group 1 (selected child), and each bound row's 1/0 selection state.
 */
public class FilterSelectionState {

    /**
     * Group 1 preselects its face-model row only once per process.
     */
    public static boolean needsDefaultSelection = true;

    /**
     * These maps are the panel's own, not copies, so writes here reach the panel. They stay null
     * until setSelections.
     */
    private HashMap<Long, Long> selectedFilters;
    private HashMap<Long, Long> selectedChildren;
    /**
     * Keyed by row id; the value is 1 for selected and 0 for not.
     */
    private final HashMap<Long, Integer> selectionStates = new HashMap<>();
    /**
     * -1 means nothing is picked.
     */
    private long selectedFilter = -1L;
    private long selectedChild = -1L;

    public void setSelections(HashMap<Long, Long> selectedFilters, HashMap<Long, Long> selectedChildren) {
        this.selectedFilters = selectedFilters;
        this.selectedChildren = selectedChildren;
    }

    public HashMap<Long, Long> getSelectedFilters() {
        return selectedFilters;
    }

    public HashMap<Long, Long> getSelectedChildren() {
        return selectedChildren;
    }

    public HashMap<Long, Integer> getSelectionStates() {
        return selectionStates;
    }

    public long getSelectedFilter() {
        return selectedFilter;
    }

    public void setSelectedFilter(long selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    public long getSelectedChild() {
        return selectedChild;
    }

    public void setSelectedChild(long selectedChild) {
        this.selectedChild = selectedChild;
    }
}
