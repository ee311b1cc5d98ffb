package com.draletro.beauty.basic.filter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.filter.FilterGroupData;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.draletro.beauty.data.FilterRepository;
import com.draletro.beauty.filter.FilterLoadTask;
import com.draletro.beauty.filter.manager.FilterCallbacks;
import com.draletro.beauty.filter.manager.FilterDataManager;

import java.util.HashMap;
import java.util.List;

/**
 * Base of the filter panels. It takes the groups the panel shows (getGroupIds) from
 * FilterDataManager's data, keeps each group's pick (groupSelections) and loaded filter
 * (filterItems), and reports to the host through FilterListener.
 */
public abstract class BaseFilter extends Fragment {
    // The order the level ids are saved in (saveLevelValues)
    private static final long[] LEVEL_KEYS = {201L, 203L, 202L, 204L, 90001L};

    protected View rootView;
    protected View filterContainer;
    protected FilterAdapter2 filterAdapter;
    /**
     * The data shared through FilterDataManager. The panel works on copies of its groups, never on
     * these.
     */
    protected FilterGroupData filterData;
    /**
     * One per getGroupIds() entry, null where the data has no such group.
     */
    protected FilterGroup[] filterGroups;
    /**
     * The loaded pick of each group, at the same index as filterGroups.
     */
    protected FilterParam[] filterItems;
    /**
     * Group id to the id of the filter picked in it.
     */
    protected HashMap<Long, Long> groupSelections = new HashMap<>();
    protected boolean textDimmed;
    protected int cameraRatio;
    protected int adjustMargin;
    protected String pathPrefix;
    /**
     * The host's pick, -1 for none.
     */
    protected long initialFilterId = -1;
    protected FilterParam initialFilter;
    /**
     * Starts loading in onCreate, before any view exists.
     */
    protected FilterLoader filterLoader = new FilterLoader();
    protected FilterController filterController = new FilterController();
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected StateListener stateListener;
    protected FilterListener filterListener;
    protected StyleSelectListener styleListener;

    private FilterRepository repository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the manager already has data, this delivers at once, so reloadFilterGroups runs
        // before onCreateView with rootView still null.
        filterLoader.load(initialFilterId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Empty placeholders only. Groups delivered before this point are kept.
        if (filterGroups == null) {
            filterGroups = new FilterGroup[getGroupIds().length];
            filterItems = new FilterParam[filterGroups.length];
        }
        // Runs after the arrays exist, and runs again from every reloadFilterGroups.
        onActivityCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResumed();
        onResumeSelection();
    }

    @Override
    public void onStop() {
        super.onStop();
        onPageStopped();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from FilterDataManager, so no load result reaches a destroyed panel.
        filterLoader.release();
    }

    public void onActivityCreated() {
    }

    public void onPageResumed() {
    }

    public void onResumeSelection() {
    }

    public void onPageStopped() {
    }

    public void onHide() {
    }

    public void onDataReady() {
    }

    public void refreshFilters() {
    }

    public void reapplySelection() {
    }

    public void refreshLevelBar() {
    }

    /**
     * The ids of the groups this panel shows.
     */
    protected abstract long[] getGroupIds();

    /**
     * Takes the panel's groups from filterData (copies, so the shared data is left as it is) and
     * picks one filter in each: the host's pick, else the saved pick, else the group's default.
     * The view, once created, is refreshed.
     */
    public void reloadFilterGroups() {
        long[] ids = getGroupIds();
        FilterGroup[] groups = new FilterGroup[ids.length];
        FilterParam[] items = new FilterParam[ids.length];
        // When several saved ids belong to the group, the last one in the list wins.
        List<Long> savedIds = filterData != null ? getRepository().getSavedIds() : null;
        for (int i = 0; i < ids.length; i++) {
            FilterGroup source = findGroup(ids[i]);
            if (source == null) {
                // The slot stays null, which keeps the arrays aligned with getGroupIds.
                continue;
            }
            // Copies, so the shared filterData is never changed.
            FilterGroup group = new FilterGroup(source);
            groups[i] = group;
            Long pick = null;
            if (savedIds != null) {
                for (Long savedId : savedIds) {
                    if (savedId != null && containsItem(group, savedId)) {
                        pick = savedId;
                    }
                }
            }
            // The host's pick beats the saved one. A kept FilterParam fills filterItems directly,
            // so that group needs no load.
            FilterParam hostFilter = filterController.keptFilter;
            if (hostFilter != null && containsItem(group, hostFilter.id)) {
                pick = hostFilter.id;
                items[i] = hostFilter;
            } else if (containsItem(group, filterLoader.hostPickId)) {
                pick = filterLoader.hostPickId;
            }
            // The default may be null too. In that case the group's earlier entry in
            // groupSelections, if any, stays.
            if (pick == null) {
                pick = group.getDefaultFilterId();
            }
            if (pick != null) {
                groupSelections.put(group.groupId, pick);
            }
        }
        // Host picks are used once; later reloads fall back to the saved pick or the default.
        filterController.keptFilter = null;
        filterLoader.hostPickId = -1;
        // Both arrays are replaced whole, so loaded picks other than the kept filter are dropped.
        filterGroups = groups;
        filterItems = items;
        // the panels take their shown group from the groups (SimpleFilterFragment)
        onActivityCreated();
        // Data can arrive before the view; onCreateView then refreshes it.
        if (rootView != null) {
            refreshFilters();
        }
    }

    /**
     * Asks the host to apply the groups among ids that have a pick.
     */
    public void applySelection(long[] ids) {
        if (filterListener == null) {
            return;
        }
        for (long id : ids) {
            // Groups with no pick are not sent to the host.
            if (groupSelections.get(id) != null) {
                filterListener.selectItem(id);
            }
        }
    }

    /**
     * Lets go of the panel (a tap outside it or back): the host is told the bar goes down and
     * closes it.
     */
    public void release() {
        if (filterListener != null) {
            // The bar-down notice goes before the hide.
            filterListener.onBarAnimDownStart();
            filterListener.onHideChooseEffectBar();
        }
    }

    /**
     * Empties the list.
     */
    public void clear() {
        if (filterAdapter != null) {
            filterAdapter.clear();
        }
    }

    public int getBottomBarHeight() {
        // Zero before the view exists.
        return rootView != null ? rootView.getHeight() : 0;
    }

    public void updateBottomMargin(int bottomMargin) {
        adjustMargin = bottomMargin;
    }

    public void setCameraRatio(int ratio) {
        cameraRatio = ratio;
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setStyleListener(StyleSelectListener styleListener) {
        this.styleListener = styleListener;
    }

    /**
     * The host's pick, applied when the data comes (initialFilterId).
     */
    public void setSelectedFilterId(long filterId) {
        initialFilterId = filterId;
    }

    /**
     * Reads the saved face levels; the filter data itself is loaded in onCreate.
     */
    public void initData() {
        filterController.prepareLevels();
    }

    /**
     * Selects the filter at this list position; panels with a position list override it.
     */
    public void setFilterIndex(int index) {
    }

    /**
     * The loaded pick of each group (filterItems).
     */
    public FilterParam[] getFilterParams() {
        return filterItems;
    }

    /**
     * List position of the filter picked in the group, -1 when there is none.
     */
    public int findPositionByType(long groupId) {
        Long pick = groupSelections.get(groupId);
        // -1 until a pick exists and the list exists.
        if (pick == null || filterAdapter == null) {
            return -1;
        }
        return filterAdapter.getPositionForFilterId(pick);
    }

    /**
     * Saved where FilterDataManager reads the picks back.
     */
    protected void saveGroupSelections(List<Long> selectIds) {
        getRepository().saveSelectedIds(selectIds);
    }

    protected void saveLevelValues(List<Long> levelIds) {
        getRepository().saveLevelIds(levelIds);
    }

    private FilterRepository getRepository() {
        if (repository == null) {
            repository = new FilterRepository();
        }
        return repository;
    }

    private FilterGroup findGroup(long groupId) {
        if (filterData == null || filterData.getGroups() == null) {
            return null;
        }
        for (FilterGroup group : filterData.getGroups()) {
            if (group != null && group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    private static boolean containsItem(FilterGroup group, long filterId) {
        if (group.getItems() == null) {
            return false;
        }
        for (EffectInfo info : group.getItems()) {
            if (info != null && info.id != null && info.id == filterId) {
                return true;
            }
        }
        return false;
    }

    /**
     * What the panel needs from its host (the camera side).
     */
    public interface FilterListener {
        Filter getFilterByType(int type);

        void applyStyle(long styleId, boolean original);

        void selectItem(long groupId);

        void setFilterGroup(FilterGroup group, boolean fromUser);

        void onEffectSelected(EffectInfo effect, boolean automaticChange);

        void onBarAnimDownStart();

        void onFilterSwitched(long filterId, boolean fromScroll);

        void onHideChooseEffectBar();
    }

    public interface StateListener {
        void onPanelHidden();
    }

    /**
     * Gets the filter data from FilterDataManager, now when it has some, else when its update
     * finishes, and follows the picks it announces.
     */
    public class FilterLoader implements FilterCallbacks.FilterUpdateListener {
        private boolean registered;
        private boolean loaded;
        private long hostPickId = -1;

        /**
         * Each call replaces the host's pick id, which the next reloadFilterGroups consumes.
         */
        public void load(long filterId) {
            hostPickId = filterId;
            FilterDataManager manager = FilterDataManager.getInstance();
            // Registers once, however often load is called.
            if (!registered) {
                manager.addUpdateListener(this);
                registered = true;
            }
            manager.loadFilters(false);
            if (manager.getFilterData() != null) {
                // Cached data is delivered now. A later onLoadFinished delivers again and reloads
                // the groups once more.
                deliver(manager.getFilterData());
            }
        }

        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void onLoadFinished(boolean success) {
            FilterGroupData data = FilterDataManager.getInstance().getFilterData();
            // A failed load keeps the data the panel already has.
            if (success && data != null) {
                deliver(data);
            }
        }

        @Override
        public void onItemChanged(long groupId, long id) {
            // Only the map changes; filterItems and the list are not reloaded.
            groupSelections.put(groupId, id);
        }

        private void deliver(FilterGroupData data) {
            // Data and path prefix are set before the reload, and onDataReady runs only after the
            // groups are rebuilt.
            filterData = data;
            pathPrefix = data.pathPrefix;
            loaded = true;
            reloadFilterGroups();
            onDataReady();
        }

        private void release() {
            if (registered) {
                FilterDataManager.getInstance().removeUpdateListener(this);
                registered = false;
            }
        }
    }

    /**
     * The saved face levels and the loading of each group's pick.
     */
    public class FilterController {
        private HashMap<Long, Long> levels = new HashMap<>();
        private FilterParam keptFilter;

        /**
         * Keeps the host's pick until the data comes; it then becomes its group's pick.
         */
        public void applyInitial(FilterParam filter) {
            // Consumed by the next reloadFilterGroups, which also clears it.
            keptFilter = filter;
        }

        /**
         * Reads the saved level ids back under their keys (201, 203, 202, 204, 90001).
         */
        public void prepareLevels() {
            // A fresh map each time, so levels no longer saved disappear.
            levels = new HashMap<>();
            List<Long> levelIds = getRepository().getLevelIds();
            if (levelIds == null) {
                return;
            }
            // Saved ids are positional: entry i goes under LEVEL_KEYS[i]. Nulls are skipped and
            // extra entries ignored, so [11, null, 13] gives 201 → 11 and 202 → 13.
            for (int i = 0; i < levelIds.size() && i < LEVEL_KEYS.length; i++) {
                if (levelIds.get(i) != null) {
                    levels.put(LEVEL_KEYS[i], levelIds.get(i));
                }
            }
            // A row with no saved pick takes its first child, as a group takes its default.
            for (long key : LEVEL_KEYS) {
                // Needs the groups; before the data comes only the saved levels exist. The first
                // group, in filterGroups order, that has a child under the key supplies it.
                if (!levels.containsKey(key) && filterGroups != null) {
                    for (FilterGroup group : filterGroups) {
                        EffectInfo child = group == null ? null : firstChild(group, key);
                        if (child != null) {
                            levels.put(key, child.id);
                            break;
                        }
                    }
                }
            }
        }

        private EffectInfo firstChild(FilterGroup group, long rowId) {
            if (group.items != null) {
                for (EffectInfo item : group.items) {
                    if (item != null && item.parentId == rowId) {
                        return item;
                    }
                }
            }
            return null;
        }

        /**
         * The live map; a later prepareLevels replaces it rather than changing it.
         */
        public HashMap<Long, Long> getLevels() {
            return levels;
        }

        /**
         * Loads each group's pick into filterItems; a result is dropped when the pick has changed
         * meanwhile.
         */
        public void prepareItems() {
            if (filterGroups == null) {
                return;
            }
            for (FilterGroup group : filterGroups) {
                if (group == null) {
                    continue;
                }
                Long pick = groupSelections.get(group.groupId);
                // A negative pick means none, so nothing loads.
                if (pick == null || pick < 0) {
                    continue;
                }
                new FilterLoadTask(group, pick, new FilterLoadTask.LoadCallback() {
                    @Override
                    public void onLoaded(final long groupId, final long filterId, final FilterParam param) {
                        // Posted, so storeItem reads and writes the panel's fields on the main
                        // thread whatever thread calls onLoaded.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                storeItem(groupId, filterId, param);
                            }
                        });
                    }
                }).execute();
            }
        }

        private void storeItem(long groupId, long filterId, FilterParam param) {
            Long pick = groupSelections.get(groupId);
            // Also dropped when the group has since left filterGroups.
            if (pick == null || pick != filterId || filterGroups == null) {
                return;
            }
            // Looked up by group id, since filterGroups may have been replaced after the task
            // started.
            for (int i = 0; i < filterGroups.length; i++) {
                if (filterGroups[i] != null && filterGroups[i].groupId == groupId) {
                    filterItems[i] = param;
                    return;
                }
            }
        }
    }
}
