/*
 * Holds, for the whole app, the filter groups read from FilterRepository and starts loading one
 * chosen filter per group. Data arrives through loadFilters, which takes the repository's current
 * data, and through updateCallback, which handles a successful refresh on the main thread. There,
 * setFilterData adds the synthetic group 4, refreshGroups rebuilds the per-group arrays and the
 * saved selection, and applyDefaults picks each group's first item. Two tracks run side by side:
 * selectedIds with groupResults and pendingCount, and pendingIds with tempResults and
 * tempPendingCount. Each load stores its FilterParam on the main thread and counts down its own
 * track's counter. Reaching zero fires notifyApply(-1).
 */
package com.draletro.beauty.filter.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.filter.FilterGroupData;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.fucamera.display.CameraV1ImageProvider;
import com.draletro.beauty.data.FilterRepository;
import com.draletro.beauty.data.FilterRepositoryLoader;
import com.draletro.beauty.filter.FilterDataLoader;
import com.draletro.beauty.filter.FilterLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterDataManager {
    static FilterDataManager instance;

    /**
     * Copied from the repository data in buildGroups.
     */
    String filterVersion;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Snapshot of the group list, group 4 included. Position i here matches position i in
     * groupItemIds, groupResults and tempResults.
     */
    FilterGroup[] filterGroups = new FilterGroup[0];

    /**
     * Item arrays per group, in filterGroups order, rebuilt by buildGroups.
     */
    List<EffectInfo[]> groupItemIds = new ArrayList<>();
    
    /**
     * Loaded parameters for the selectedIds track, indexed by group position. Reallocated, and so
     * emptied, each time buildGroups finds groups.
     */
    FilterParam[] groupResults = new FilterParam[0];
    FilterParam[] tempResults = new FilterParam[0];
    HashMap<Long, Long> selectedIds = new HashMap<>();
    /**
     * Group id to the filter id picked on the temp track. applyDefaults and resetResults replace
     * it.
     */
    HashMap<Long, Long> pendingIds = new HashMap<>();
    /**
     * Number of loads still outstanding on each track. applyGroups sets it and the callbacks count
     * it down.
     */
    AtomicInteger pendingCount = new AtomicInteger(0);
    AtomicInteger tempPendingCount = new AtomicInteger(0);

    /**
     * Group 1 and the special groups keyed by id, filled while building group 4.
     */
    LongSparseArray<FilterGroup> groupById = new LongSparseArray<>();

    /**
     * Set through setTempMode. While true, a successful repository refresh skips applyDefaults.
     */
    boolean useTempResults = false;

    /**
     * Makes the 49000 to 49001 entry go into selectedIds only on the first buildSelection that
     * finds groups.
     */
    private boolean defaultAdded = false;

    /**
     * Last filter id picked for group 3 in applyGroups; -1 until then.
     */
    private long lastSelectedId = -1;

    boolean loading = false;

    Set<Long> selectedIdSet = new HashSet<>();

    List<FilterCallbacks.FilterApplyListener> applyListeners = new ArrayList<>();

    List<FilterCallbacks.FilterUpdateListener> updateListeners = new ArrayList<>();

    List<FilterCallbacks.FilterStateListener> selectionListeners = new ArrayList<>();

    private FilterRepository filterSource;
    private FilterGroupData filterData;
    /**
     * Registered with the repository once, when loadFilters first creates it. Success is handled
     * on the main thread through mainHandler. Failure notifies listeners through
     * notifyLoadFinished, which moves to the main thread itself.
     */
    private FilterRepositoryLoader.LoadCallback updateCallback = new FilterRepositoryLoader.LoadCallback() {
        @Override
        public void onSuccess(final FilterGroupData data) {
            Logger.i("FilterDataManager", "filter update success");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // loading is cleared here only when neither earlier nor new data exists.
                    if (filterData == null && data == null) {
                        loading = false;
                    }
                    // Null or empty data changes nothing else, so the groups already held stay in
                    // use.
                    if (data != null && data.getGroups().size() != 0) {
                        setFilterData(data);
                        refreshGroups();
                        notifyLoadFinished(true);
                        if (!useTempResults) {
                            applyDefaults();
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(int errorCode) {
            Logger.i("FilterDataManager", "filter update failed");
            notifyLoadFinished(false);
            if (filterData == null) {
                loading = false;
            }
        }
    };

    /**
     * Creates the single instance lazily, taking the class lock only while none has been seen.
     */
    public static FilterDataManager getInstance() {
        if (instance == null) {
            synchronized (FilterDataManager.class) {
                if (instance == null) {
                    instance = new FilterDataManager();
                }
            }
        }
        return instance;
    }

    public void addApplyListener(FilterCallbacks.FilterApplyListener filterApplyListener) {
        this.applyListeners.add(filterApplyListener);
    }

    public void removeApplyListener(FilterCallbacks.FilterApplyListener filterApplyListener) {
        this.applyListeners.remove(filterApplyListener);
    }

    public void addSelectionListener(FilterCallbacks.FilterStateListener filterStateListener) {
        this.selectionListeners.add(filterStateListener);
    }

    public void removeSelectionListener(FilterCallbacks.FilterStateListener filterStateListener) {
        this.selectionListeners.remove(filterStateListener);
    }

    public void addUpdateListener(FilterCallbacks.FilterUpdateListener filterUpdateListener) {
        this.updateListeners.add(filterUpdateListener);
    }

    public void removeUpdateListener(FilterCallbacks.FilterUpdateListener filterUpdateListener) {
        this.updateListeners.remove(filterUpdateListener);
    }

    /**
     * The groups last read from the repository (group 4 included), or null before any.
     */
    public FilterGroupData getFilterData() {
        return this.filterData;
    }

    public void setTempMode(boolean set) {
        this.useTempResults = set;
    }

    protected void notifyItemChanged(long id, long filterId) {
        for (FilterCallbacks.FilterUpdateListener filterUpdateListener : this.updateListeners) {
            filterUpdateListener.onItemChanged(id, filterId);
        }
    }

    public void notifyApply(long id) {
        for (FilterCallbacks.FilterApplyListener filterApplyListener : this.applyListeners) {
            filterApplyListener.onApply(id);
        }
    }

    /**
     * Listeners are called on the main thread in every case: directly when already on it,
     * otherwise through a post to mainHandler.
     */
    protected void notifyLoadFinished(final boolean success) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (FilterCallbacks.FilterUpdateListener filterUpdateListener : updateListeners) {
                    filterUpdateListener.onLoadFinished(success);
                }
            }
        };
        if (Looper.getMainLooper() != Looper.myLooper()) {
            this.mainHandler.post(r);
        } else {
            r.run();
        }
    }

    public FilterParam[] getCurrentResults() {
        if (this.useTempResults) {
            return this.groupResults;
        }
        return this.tempResults;
    }

    /**
     * Refreshes the data from the repository, then picks the first item of every group for the
     * temp track. For example, group 2 with items 201 and 202, and group 4 with items 1 and 42000,
     * give pendingIds {2→201, 4→1}. Groups with no items or a null first item get no entry. A new
     * counter is made so that loads still running from an earlier call count down their own
     * counter instead of this one.
     */
    public void applyDefaults() {
        loadFilters(false);

        pendingIds = new HashMap<>();
        tempResults = new FilterParam[this.filterGroups == null ? 3 : this.filterGroups.length];
        if (this.filterGroups != null) {
            for (FilterGroup group : this.filterGroups) {
                if (!(group == null || group.getItems() == null || group.getItems().size() <= 0 || group.getItems().get(0) == null)) {
                    this.pendingIds.put(Long.valueOf(group.groupId), group.getItems().get(0).getId());
                }
            }
            this.tempPendingCount = new AtomicInteger(0);
            applyGroups(true, this.pendingIds, this.tempPendingCount);
        }
    }

    /**
     * The repository is made and the callback added only once. Ongoing repository work is
     * cancelled before its current data is read synchronously. forceRenew resets the repository
     * first.
     */
    public void loadFilters(boolean forceRenew) {
        if (this.filterSource == null) {
            this.filterSource = new FilterRepository();
            this.filterSource.addCallback(this.updateCallback);
        }
        if (forceRenew) {
            this.filterSource.reset();
        }
        releaseSource();
        setFilterData(this.filterSource.getData());
    }

    void releaseSource() {
        if (this.filterSource != null) {
            this.filterSource.cancel();
        }
    }

    /**
     * The order matters: buildSelection reads the filterGroups and groupItemIds that buildGroups
     * has just rebuilt.
     */
    protected void refreshGroups() {
        buildGroups();
        buildSelection();
    }

    /**
     * Clears the temp track's picks and results but leaves tempPendingCount as it is.
     */
    public void resetResults() {
        this.pendingIds = new HashMap<>();
        this.tempResults = new FilterParam[this.filterGroups == null ? 3 : this.filterGroups.length];
    }

    /**
     * insertDefaultGroup adds group 4 to the data's own list before the snapshot, so filterGroups
     * includes it. Null data leaves filterGroups as it was.
     */
    private void setFilterData(FilterGroupData data) {
        this.filterData = data;
        insertDefaultGroup();
        if (this.filterData != null) {
            this.filterGroups = this.filterData.getGroups().toArray(new FilterGroup[this.filterData.getGroups().size()]);
        }
    }

    /**
     * Besides the per-group item arrays, each group's default filter id is handed to the
     * repository in group order. With no groups it logs and returns, leaving groupItemIds empty
     * and groupResults unchanged.
     */
    private void buildGroups() {
        this.groupItemIds = new ArrayList<>();
        if (this.filterData != null) {
            this.filterVersion = this.filterData.getVersion();
            this.filterGroups = this.filterData.getGroups().toArray(new FilterGroup[this.filterData.getGroups().size()]);
            if (this.filterGroups.length == 0) {
                Logger.e("FilterDataManager", "filter groups info size is 0");
                return;
            }
            List<Long> savedIds = new ArrayList<>();
            for (FilterGroup group : this.filterGroups) {
                this.groupItemIds.add(group.getItems().toArray(new EffectInfo[group.getItems().size()]));
                savedIds.add(group.getDefaultFilterId());
            }
            this.filterSource.setGroupIds(savedIds);
            this.groupResults = new FilterParam[this.filterGroups.length];
        }
    }

    /**
     * Picks one filter per group. First every item id is mapped to its group; a saved id then
     * claims its group, and a later saved id for the same group overwrites an earlier one. For
     * example, groups 2 (items 201, 202, default 201) and 4 (items 1, 42000, default 1) with saved
     * ids [202, 999] give {2→202}. The check below then adds 4→1. The final picks are saved back
     * in group order and loaded on the persistent track.
     */
    private void buildSelection() {
        int i;
        if (this.filterGroups.length != 0) {
            this.selectedIds = new HashMap<>();
            HashMap<Long, Long> idGroup = new HashMap<>();
            for (i = 0; i < this.groupItemIds.size(); i++) {
                for (int j = 0; j < this.groupItemIds.get(i).length; j++) {
                    idGroup.put(Long.valueOf(this.groupItemIds.get(i)[j].getId()), Long.valueOf(this.filterGroups[i].groupId));
                }
            }
            List<Long> filterIds = this.filterSource.getSavedIds();
            for (i = 0; i < filterIds.size(); i++) {
                Long group = idGroup.get(filterIds.get(i));
                if (group != null) {
                    this.selectedIds.put(group, filterIds.get(i));
                }
            }
            // Only when no saved id matched does every group fall back to its default.
            if (this.selectedIds.size() == 0) {
                for (FilterGroup group2 : this.filterGroups) {
                    this.selectedIds.put(group2.getId(), group2.getDefaultFilterId());
                }
            }
            // Any group whose pick is not among its own item ids is reset to its default.
            for (FilterGroup group2 : this.filterGroups) {
                if (!group2.getItemIds().contains(this.selectedIds.get(group2.getId()))) {
                    this.selectedIds.put(group2.getId(), group2.getDefaultFilterId());
                }
            }
            // On a camera V1 device, group 1 gets no pick, so it is neither saved nor loaded.
            if (CameraV1ImageProvider.isCameraV1(AppContainer.getInstance().getContext())) {
                this.selectedIds.remove(Long.valueOf(1));
            }
            if (!this.defaultAdded) {
                this.selectedIds.put(49000L, 49001L);
                this.defaultAdded = true;
            }
            // Groups without a pick are left out, so the saved list can be shorter than the group
            // list.
            List<Long> ids = new ArrayList<>();
            for (FilterGroup group2 : this.filterGroups) {
                if (this.selectedIds.get(Long.valueOf(group2.groupId)) != null) {
                    ids.add(this.selectedIds.get(Long.valueOf(group2.groupId)));
                }
            }
            this.filterSource.saveSelectedIds(ids);
        }
        if (this.filterGroups.length != 0) {
            applyGroups(false, this.selectedIds, this.pendingCount);
        }
    }

    /**
     * Each pick's record is read from the store that keeps its group. Status 3 loads now. Other
     * statuses except 5 download first and load in ApplyCallback. Status 5 or unknown info starts
     * nothing and is not counted.
     */
    void applyGroups(boolean isTemp, HashMap<Long, Long> ids, AtomicInteger count) {
        // Only the loads started here are counted. notifyItemChanged still fires for every group
        // that has a pick, counted or not.
        int applySize = 0;
        if (ids.size() > 0) {
            for (FilterGroup filterGroup : this.filterGroups) {
                if (ids.get(Long.valueOf(filterGroup.groupId)) != null) {
                    long value = ids.get(Long.valueOf(filterGroup.groupId)).longValue();
                    EffectInfo filterInfo = FilterRepository.storeOf(filterGroup.groupId).findById(value);
                    if (filterInfo != null && filterInfo.getDownloadStatus() == 3) {
                        new FilterLoadTask(filterGroup, value, new GroupApplyCallback(isTemp, count)).execute();
                        applySize++;
                    } else if (!(filterInfo == null || filterInfo.getDownloadStatus() == 3 || filterInfo.getDownloadStatus() == 5)) {
                        new FilterDataLoader(new ApplyCallback(isTemp, value, count)).load(this.filterData.pathPrefix, filterInfo, filterInfo.getType());
                        applySize++;
                    }
                    notifyItemChanged(filterGroup.groupId, value);
                    if (filterGroup.groupId == 3) {
                        this.lastSelectedId = value;
                    }
                }
            }
        }
        // The counter is set only after every load has been started. The decrements run in posts
        // to the main looper, so when this method runs on the main thread the set comes before any
        // decrement. For example, picks with statuses 3, 1 and 5 start two loads and set 2.
        count.set(applySize);
    }

    /**
     * Builds group 4 from group 1 and the special groups, each turned into a FilterInfo carrying
     * the group's id and icons. It is inserted at position 2, or last in a shorter list.
     */
    private void insertDefaultGroup() {
        if (this.filterData != null) {
            FilterGroup system = new FilterGroup();
            system.setDisplayName("轻美妆");
            system.setName("轻美妆");
            system.setId(4L);
            system.setDefaultFilterId(1L);
            List<Long> ids = new ArrayList<>();
            List<EffectInfo> accessories = new ArrayList<>();
            for (FilterGroup group : this.filterData.getGroups()) {
                // Group 1 itself becomes an item with id 1, which matches the default filter id
                // given to group 4.
                if (group.getId().longValue() == 1 || FilterIds.isSpecialFilter(group.getId())) {
                    this.groupById.put(group.getId(), group);
                    EffectInfo item = new EffectInfo();
                    item.setId(group.getId());
                    item.setIconUrl(group.getIconUrl());
                    item.setSelectedIconUrl(group.getSelectedIconUrl());
                    item.setDisplayName(group.getDisplayName());
                    item.setName(group.getName());
                    ids.add(group.getId());
                    accessories.add(item);
                }
            }
            system.setItemIds(ids);
            system.setItems(accessories);
            this.filterData.getGroups().add(Math.min(2, this.filterData.getGroups().size()), system);
        }
    }

    /**
     * Stores a finished load in the slot of the group whose id matches, looked up on the main
     * thread in the current filterGroups. A result for a group id no longer present is dropped
     * without counting down.
     */
    class GroupApplyCallback implements FilterLoadTask.LoadCallback {
        boolean temp;
        AtomicInteger count;

        public GroupApplyCallback(boolean temp, AtomicInteger count) {
            this.temp = temp;
            this.count = count;
        }

        @Override
        public void onLoaded(final long id, long filterId, final FilterParam result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < filterGroups.length; i++) {
                        if (id == filterGroups[i].groupId) {
                            // A temp result goes to tempResults, and a persistent result goes to
                            // groupResults unless that array is null.
                            if (temp || groupResults == null) {
                                if (temp && tempResults != null) {
                                    tempResults[i] = result;
                                }
                            } else {
                                groupResults[i] = result;
                            }
                            // Only the counter of the run that counted this load is decremented.
                            // notifyApply(-1) fires when its last load ends.
                            if (!temp && count.decrementAndGet() == 0) {
                                notifyApply(-1);
                            }
                            if (temp && count.decrementAndGet() == 0) {
                                notifyApply(-1);
                                return;
                            }
                            return;
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs after a filter's download and then loads it for every group whose current pick on its
     * track is still this filter id. If the pick has changed meanwhile, no load starts here.
     */
    class ApplyCallback implements FilterDataLoader.LoadListener {
        long filterId;
        boolean preview;
        AtomicInteger count;

        ApplyCallback(boolean preview, long filterId, AtomicInteger count) {
            this.preview = preview;
            this.filterId = filterId;
            this.count = count;
        }

        @Override
        public void onSuccess() {
            HashMap<Long, Long> selectedMap;
            if (this.preview) {
                // The map is read when the download ends, not when it started, so picks made since
                // then decide which groups load.
                selectedMap = pendingIds;
            } else {
                selectedMap = selectedIds;
            }
            for (FilterGroup filterGroup : filterGroups) {
                if (selectedMap.get(Long.valueOf(filterGroup.groupId)) != null && selectedMap.get(Long.valueOf(filterGroup.groupId)).longValue() == this.filterId) {
                    new FilterLoadTask(filterGroup, this.filterId, new GroupApplyCallback(this.preview, count)).execute();
                }
            }
        }

        /**
         * A failed download ends its load: it counts down on the main thread like a finished one.
         */
        @Override
        public void onFailure() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (count.decrementAndGet() == 0) {
                        notifyApply(-1);
                    }
                }
            });
        }
    }
}
