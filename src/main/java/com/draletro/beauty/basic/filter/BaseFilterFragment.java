package com.draletro.beauty.basic.filter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.beauty.basic.filter.group.Hideable;
import com.draletro.beauty.basic.filter.strength.FilterAdapter;
import com.draletro.beauty.filter.FilterSwitcher;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.draletro.beauty.uimodule.view.FilterIndicator;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.strength.StrengthManager;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.moru.cdfe.R;

import java.util.List;

/**
 * The group-3 filter strip: one list over group 3's filters, the face-model bar and the name
 * indicator, and a switcher that steps through the group. A filter picked in the list or by the
 * switcher goes through handleEffectApplied.
 */
public abstract class BaseFilterFragment extends BaseFilter {
    protected FilterSwitcher filterSwitcher;
    // When set, onResume re-selects the pick by its position instead of by id.
    protected boolean syncByPosition;
    protected RecyclerView filterListView;
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    protected FilterIndicator filterIndicator;
    protected View indicatorContainer;
    protected FilterGroup currentGroup;
    protected FilterDataManager filterDataManager;
    protected FaceModeLevelAdjustBar faceModelBar;
    // The tab that hosts the strip (SimpleFilterFragment's setPanel).
    protected Hideable panel;

    /**
     * Only a selection acts; clicks and reselections are ignored here.
     */
    protected SimpleFilterFragment.ItemListener filterClickListener = new SimpleFilterFragment.ItemListener() {
        @Override
        public void onItemSelected(long styleId, int position) {
        }

        @Override
        public void onFilterSelected(int position, long filterGroupId, FilterParam param, EffectInfo filter) {
            // A list pick is not an automatic change.
            handleEffectApplied(position, filterGroupId, param, filter, false);
        }

        @Override
        public void onFilterClicked(EffectInfo filter) {
        }

        @Override
        public void onFilterReselected(int position) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter_panel, container, false);
        filterListView = (RecyclerView) rootView.findViewById(R.id.recyclerview_choose_filter);
        // The list itself is the panel's filter container.
        filterContainer = filterListView;
        faceModelBar = (FaceModeLevelAdjustBar) rootView.findViewById(R.id.lv_face_model_adjustor_bar);
        // As the beauty panel's plain filters: a drag sets the applied filter's strength, the
        // release saves it.
        faceModelBar.setOnLevelChangeListener(new FaceModeLevelAdjustBar.LevelChangeListener() {
            @Override
            public void onLevelChanged(int ratio) {
                StrengthManager.getInstance().applyStrength(ratio);
            }

            @Override
            public void onTouchEnd(int ratio) {
                StrengthManager.getInstance().applyAndSaveStrength(ratio);
            }

            @Override
            public void onEventHandled() {
            }
        });
        indicatorContainer = rootView.findViewById(R.id.rl_filter_indicator);
        filterIndicator = new FilterIndicator(indicatorContainer);

        filterAdapter = createAdapter();
        // Read once, here; later setSimpleMode or setCameraRatio calls do not reach this adapter.
        filterAdapter.setTextDimmed(textDimmed);
        filterAdapter.setTextColorMode(cameraRatio);
        filterListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterListView.setAdapter(filterAdapter);
        // The data may have arrived before the view (the loader starts in onCreate).
        if (filterGroups != null && filterGroups.length > 0 && filterGroups[0] != null) {
            refreshFilters();
        }
        return rootView;
    }

    @Override
    protected long[] getGroupIds() {
        // One group only, so it is always at index 0 of filterGroups and filterItems.
        return new long[]{3};
    }

    @Override
    public void refreshFilters() {
        FilterGroup group = filterGroups != null && filterGroups.length > 0 ? filterGroups[0] : null;
        if (group == null || filterAdapter == null) {
            return;
        }
        // The adapter gets the live selection map, so later picks written into it are seen there.
        filterAdapter.setFilterContent(pathPrefix, 3, group, groupSelections);
        updateFaceModel();
    }

    @Override
    public void reloadFilterGroups() {
        super.reloadFilterGroups();
        // The switcher holds the group, so it is rebuilt after every reload. The pending index can
        // only apply once it exists.
        setupFilterSwitcher();
        if (pendingIndex >= 0) {
            setFilterIndex(pendingIndex);
        }
    }

    public void setupFilterSwitcher() {
        // A null group when the data has no group 3.
        filterSwitcher = new FilterSwitcher(filterGroups != null && filterGroups.length > 0 ? filterGroups[0] : null, true);
    }

    /**
     * The filter picked in the group, or -1.
     */
    public long getSelectedFilterId(int groupId) {
        // The int id is widened to the map's long key.
        Long filterId = groupSelections.get((long) groupId);
        return filterId == null ? -1 : filterId;
    }

    /**
     * The index of the group's pick among its filters, or -1.
     */
    public int getSelectedPosition(int groupId) {
        FilterGroup group = findGroup(groupId);
        long filterId = getSelectedFilterId(groupId);
        if (group == null || group.getItems() == null || filterId == -1) {
            return -1;
        }
        List<EffectInfo> items = group.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == filterId) {
                return i;
            }
        }
        return -1;
    }

    public void scrollToFilter(int position) {
        if (filterListView != null && filterAdapter != null) {
            // List positions and filter indexes differ; the adapter maps one to the other.
            filterListView.scrollToPosition(filterAdapter.getAdjustedPosition(position));
        }
    }

    public void restoreSelection() {
    }

    /**
     * Dimmed item text, as SimpleFilterFragment's simple mode.
     */
    public void setSimpleMode(boolean textDimmed) {
        this.textDimmed = textDimmed;
    }

    public void setPanel(Hideable panel) {
        this.panel = panel;
    }

    /** A position asked for on the shown panel before its data came, -1 for none. */
    private int pendingIndex = -1;

    /**
     * Applies the filter at this position of group 3 once the switcher exists; on a panel that
     * is added, a position asked for before then is applied when the data comes.
     */
    @Override
    public void setFilterIndex(int index) {
        // A position is kept only while there is no switcher and the panel is added, and any call
        // with a switcher clears it. So the call from reloadFilterGroups leaves it at -1.
        pendingIndex = filterSwitcher == null && isAdded() ? index : -1;
        if (filterSwitcher != null) {
            filterSwitcher.applyFilterAt(index);
        }
    }

    /**
     * Takes a filter picked in the list or by the switcher as the group's pick: the selection,
     * the loaded filter, the list's highlight and the switcher follow it, and the host applies it.
     */
    protected void handleEffectApplied(int position, long groupId, FilterParam param, EffectInfo info, boolean autoApply) {
        long filterId = info.getId();
        // The selection is written first, so the adapter and switcher read the new pick; the host
        // is told last.
        groupSelections.put(groupId, filterId);
        long[] groupIds = getGroupIds();
        for (int i = 0; i < groupIds.length; i++) {
            // filterItems is null until onActivityCreated or the data has come.
            if (groupIds[i] == groupId && filterItems != null && i < filterItems.length) {
                filterItems[i] = param;
            }
        }
        if (filterAdapter != null) {
            filterAdapter.updateSelection(groupId, filterId);
        }
        if (filterSwitcher != null) {
            filterSwitcher.selectFilter(filterId);
        }
        if (filterListener != null) {
            filterListener.selectItem(groupId);
        }
    }

    protected abstract FilterAdapter createAdapter();

    protected void updateFaceModel() {
    }

    private FilterGroup findGroup(long groupId) {
        // Reads this panel's copied groups by their getGroupIds index, not the shared filterData.
        long[] groupIds = getGroupIds();
        for (int i = 0; i < groupIds.length; i++) {
            if (groupIds[i] == groupId && filterGroups != null && i < filterGroups.length) {
                return filterGroups[i];
            }
        }
        return null;
    }
}
