/*
 * Drives a foldable list of filter rows, where group rows can expand into child rows, and keeps
 * each row's icon, selection mark, lock and download status in step with shared maps.
 * setFilterContent takes a filter group and the selection maps, copies the group's items into an
 * array, and reports the current effect to the listener. It then posts to the main thread to seed
 * the download-status map from the effect database and redraw. The bind methods read the selection
 * maps and write selection results back into them. They start icon downloads and FilterLoadTask
 * loads, whose callbacks fill loadedIds and the dataTags cache that later binds reuse.
 * setFilterPolicy must be called before any group row is bound with selection maps present,
 * because bindGroupHolder reads the policy.
 */
package com.draletro.beauty.basic.filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.view.fold.FoldAdapter;
import com.common.view.fold.holder.FoldChildHolder;
import com.common.view.fold.holder.FoldGroupHolder;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.config.EffectConfig;
import com.lemon.faceu.common.filter.BaseFilterItem;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.beauty.FilterHolder;
import com.draletro.beauty.basic.filter.ui.FilterResources;
import com.draletro.beauty.basic.filter.holder.LockableFilterHolder;
import com.draletro.beauty.basic.filter.holder.PlainFilterHolder;
import com.draletro.beauty.basic.filter.click.CachedFilterClick;
import com.draletro.beauty.basic.filter.click.SelectFilterClick;
import com.draletro.beauty.basic.filter.beauty.data.GroupFilterItem;
import com.draletro.beauty.basic.filter.beauty.model.FilterModel;
import com.draletro.beauty.basic.filter.beauty.data.FilterCatalog;
import com.draletro.beauty.basic.filter.ui.model.FilterSelectionState;
import com.draletro.beauty.filter.FilterIconDownloader;
import com.draletro.beauty.filter.FilterLoadTask;
import com.lemon.faceu.common.core.FeatureSwitch;
import com.draletro.beauty.uimodule.view.TwoFaceImageView;
import com.moru.cdfe.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Adapter for the fold list: group rows use LockableFilterHolder and child rows use
 * PlainFilterHolder, and all UI callbacks go through one FilterAdapterListener.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class FilterAdapter extends FoldAdapter {

    // Five density-independent pixels converted to pixels once, when the class loads, and shared
    // by every instance.
    public static final int ITEM_SPACING = ScreenUtils.dpToPx(5.0F);

    // Set only by the constructor and called without null checks, so it must be non-null before
    // setFilterContent or any bind runs.
    private FilterAdapterListener listener;

    // Implemented by the owner of the list; the adapter also hands it to the click handlers it
    // builds for each row.
    public interface FilterAdapterListener {

        void setEditMode(boolean editMode);

        void onEffectChanged(EffectInfo filterItem);

        /**
         * Called at the end of every child bind with the row position, the child's id and the
         * parent group item.
         */
        void onChildBound(int position, long itemId, BaseFilterItem filterItem);

        /**
         * From bindChildHolder the last argument is the parent group id and the param is the
         * cached one. From selectItem the param is null and the last argument is -1 when a group
         * is expanded, or -2 when none is.
         */
        void onFilterApplied(int adapterPosition, long groupId, FilterParam cameraItem, EffectInfo filterItem, long faceId);

        /**
         * setFilterContent always sends null first, then may send the resolved effect once or
         * more.
         */
        void onCurrentFilter(long groupId, EffectInfo filterItem);

        /**
         * Called from notifyPosition only while no group is expanded.
         */
        void onGroupClick(int position);
    }

    private Context mContext;

    // 0 makes both bind methods draw placeholder rows and return early; setFilterContent sets it
    // to 1.
    private int state;

    private LayoutInflater inflater;

    // Prepended to icon names to build the download URL and the local path in the image bind
    // methods.
    private String pathPrefix;

    // Read in bindGroupHolder to decide whether a restricted filter row is locked.
    private FilterPolicy filterPolicy;

    // Effect id to download status. applyLevelState maps 1 to loading, 2 to refresh and 3 to
    // normal; other values leave the row as it is.
    private HashMap<Long, Integer> buttonStates;

    // Effect id to the FilterParam produced by FilterLoadTask. It is filled only when the loaded
    // param has a non-empty file path.
    private HashMap<Long, FilterParam> dataTags;

    // Set from currentItems.length inside the posted runnable and reset to 0 by clear.
    private int itemCount = 0;

    // Holds the items of the group last passed to setFilterContent; selectItem searches it by
    // effect id.
    private EffectInfo[] currentItems = new EffectInfo[0];

    // Shares the selected filter, selected child and per-id selection maps that the bind methods
    // and click handlers read and update.
    private FilterSelectionState selectionState = new FilterSelectionState();

    // Chooses the branches throughout: 1 and 2 get their own selection and loading rules, and 4
    // sets isSpecialGroupId.
    private long groupId;

    private FilterGroup filterGroup;

    private int viewMode;

    // True when the first item has type 4. Together with isEditable it decides whether a selected
    // icon is drawn in editing mode.
    private boolean isSpecialGroup = false;
    private boolean isSpecialGroupId = false;
    private boolean isEditable = false;

    // Static, so one adapter's setFilterContent can change the value seen by every other instance.
    private static boolean sSpecialFlag;

    // Bound to the main looper, so work posted from any thread runs on the UI thread.
    private Handler mainHandler;

    // Ids whose icon download reported success; applyLevelState dims every id not in this set
    // except id 1.
    private HashSet<Long> loadedIds = new HashSet<>();

    // The cast holds because onCreateChildHolder always returns a PlainFilterHolder.
    @Override
    public void onBindChildHolder(FoldChildHolder holder, int position, BaseFilterItem group, int child) {
        bindChildHolder((PlainFilterHolder) holder, position, group, child);
    }

    // The cast holds because onCreateGroupHolder always returns a LockableFilterHolder.
    @Override
    public void onBindGroupHolder(FoldGroupHolder holder, int position, BaseFilterItem group) {
        bindGroupHolder((LockableFilterHolder) holder, position, group);
    }

    @Override
    public FoldGroupHolder onCreateGroupHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    @Override
    public FoldChildHolder onCreateChildHolder(ViewGroup parent, int viewType) {
        return createChildHolder(parent, viewType);
    }

    // Turns on expansion in FoldAdapter and creates the status and param maps. state starts at 0,
    // so rows stay placeholders until setFilterContent.
    public FilterAdapter(Context context, final FilterAdapterListener listener) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        setExpandable(true);
        this.listener = listener;
        buttonStates = new HashMap<Long, Integer>();
        dataTags = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // Mode 0 selects the fullscreen look in applyItemStyle, the image bind methods and the child
    // outline. Every row is redrawn so already bound rows pick up the change.
    public void setViewMode(int mode) {
        viewMode = mode;
        notifyDataSetChanged();
    }

    // Ids follow adapter positions, so a row keeps its id only while its position stays the same.
    @Override
    public long getItemId(int position) {
        return position;
    }

    // In mode 0, child rows get the background chosen by groupId (2 versus any other group), and
    // text is opaque white when selected or translucent white otherwise. In other modes, child
    // rows get the child background, and group rows show the selection marker. Text is always the
    // same grey.
    private void applyItemStyle(FilterHolder holder, boolean showBg) {
        if (viewMode == 0) {
            holder.setSelectedVisible(false);
            if(holder instanceof FoldChildHolder) {
                if(groupId == 2L){
                    holder.setBackgroundResource(R.drawable.filter_item_fullscreen_bg);
                } else {
                    holder.setBackgroundResource(R.drawable.filter_item_fullscreen_background);
                }
            }
            if(holder.isSelected()) {
                holder.setTextColor(0xffffffff);
            } else {
                holder.setTextColor(Color.parseColor("#4cffffff"));
            }
        } else {
            if(holder instanceof FoldChildHolder) {
                holder.setBackgroundResource(R.drawable.filter_item_child_bg);
            } else {
                // The marker shows only for a selected group whose showBg is false, that is, one
                // not expanded with children.
                boolean bg = false;
                if(!showBg && holder.isSelected()) {
                    bg = true;
                }
                holder.setSelectedVisible(bg);
            }
            holder.setTextColor(Color.parseColor("#969696"));
        }
    }

    // Order matters: id 1 is always normal, an id not yet in loadedIds is always dimmed, and only
    // then does the stored status apply. For example, id 7 loaded with status 2 shows refresh,
    // while id 7 not loaded shows dimmed whatever its status.
    private void applyLevelState(long id, FilterHolder holder) {
        if(id == 1L) {
            holder.showNormal();
        } else if(!loadedIds.contains(id)) {
            holder.showDimmed();
        } else if(buttonStates.get(id) != null) {
            switch (buttonStates.get(id)){
                case 1:
                    holder.showLoading();
                    break;
                case 2:
                    holder.showRefresh();
                    break;
                case 3:
                    holder.showNormal();
                    break;
                default:
                    break;
            }
        }
    }

    // Delegates to FoldAdapter's row count; the itemCount field is not consulted here.
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    // Puts the adapter back in placeholder mode, so the next binds show loading group rows and
    // dimmed child rows.
    public void resetState(final int state) {
        this.state = 0;

    }

    // Empties the item list of the filterGroup field and the item array. The selection maps,
    // buttonStates, dataTags and loadedIds are kept.
    public void clear() {
        if (filterGroup != null) {
            filterGroup.setItems(Collections.emptyList());
        }
        itemCount = 0;
        currentItems = new EffectInfo[0];
        notifyDataSetChanged();
    }

    // Loads a group and its selection maps, resolves which effect is current for groups 1 and 2
    // and reports it, then schedules the download-status seeding and redraw on the main thread.
    public void setFilterContent(final String pathPrefix,
                                 final long groupId,
                                 final FilterGroup group,
                                 final HashMap<Long, Long> selection,
                                 final HashMap<Long, Long> childSelection) {
        Logger.i("FilterAdapter", "setFilterContent : " + groupId);
        // Set before the null-items check, so rows leave placeholder mode even when the method
        // returns early.
        state = 1;
        this.pathPrefix = pathPrefix;
        if(selectionState == null) {
            selectionState = new FilterSelectionState();
            selectionState.setSelections(selection, childSelection);
        } else {
            selectionState.setSelections(selection, childSelection);
        }
        this.groupId = groupId;
        filterGroup = new FilterGroup(group);
        // On null items the method returns before clear(), so the old currentItems stay and the
        // listener is not told anything.
        if (group.getItems() == null) {
            Logger.e("FilterAdapter", "setFilterContent by groups is null");
            return;
        }
        clear();
        Logger.i("FilterAdapter", "setFilterContent by groups size " + group.getItems().size());
        EffectInfo[] items = new EffectInfo[group.getItems().size()];
        for (int i = 0; i < group.getItems().size(); i++) {
            items[i] = group.getItems().get(i);
        }
        // An empty group gives false here.
        isSpecialGroup = items.length > 0 && items[0].getType() == 4;
        isSpecialGroupId = groupId == 4L;
        // When any condition fails, sSpecialFlag keeps its earlier value, which may come from
        // another instance.
        if(isSpecialGroup && selection != null
                && selection.get(filterGroup.groupId) != null
                && FeatureSwitch.isFeatureEnabled()) {
            sSpecialFlag = !EffectConfig.get(selection.get(filterGroup.groupId)).isApplied();
        }
        currentItems = items;
        // isGuide is true for users the app container does not report as new.
        boolean isGuide = !AppContainer.getInstance().isNewUser();
        // A one-time default for group 1: select id 90001 under key 1, set expand state 2 and
        // leave edit mode. Clearing the static flag stops other adapters from doing this again
        // until the flag is set elsewhere.
        if(isGuide && this.groupId == 1 && FilterSelectionState.needsDefaultSelection) {
            selectionState.getSelectedFilters().put(this.groupId, 90001L);
            setExpandState(2);
            listener.setEditMode(false);
            FilterSelectionState.needsDefaultSelection = false;
        }

        // Sending null first lets the listener drop the effect of the previous group before a new
        // one may be reported.
        listener.onCurrentFilter(this.groupId, null);
        // In group 2, an effect whose resourceId equals the default level for its type is reported
        // as null. For example, a default map of {5 → 12} with an effect of type 5 and resourceId
        // 12 gives null, while resourceId 13 reports the effect.
        if(this.groupId == 2L && getSelectedFilter() > 0) {
            // Looks up the children map entry for the selected filter; without one, no effect is
            // reported.
            Long id = getSelectedChildren().get(getSelectedFilter());
            EffectInfo filter = id == null ? null : AppContainer.getInstance().getEffectSetDb().findEffect(id);
            if (filter != null) {
                Map<Integer, Integer> defaultFilters = FilterCatalog.getDefaultLevels();
                if(defaultFilters != null) {
                    Integer f = defaultFilters.get(filter.type);
                    if (f != null && f.intValue() == filter.resourceId.longValue()) {
                        listener.onCurrentFilter(this.groupId, null);
                    } else {
                        listener.onCurrentFilter(this.groupId, filter);
                    }
                } else {
                    listener.onCurrentFilter(this.groupId, filter);
                }
            }
        } else if(this.groupId == 1L) {
            // Resolution order for group 1 is the effect database, then a local effect resource,
            // then the database entry for the children-map value keyed by this id.
            long filterId = getSelectedChild();
            if(filterId > 0) {
                EffectInfo effect = AppContainer.getInstance().getEffectSetDb().findEffect(filterId);
                if (effect != null) {
                    listener.onCurrentFilter(this.groupId, effect);
                } else {
                    effect = FilterResources.loadLocalEffect(mContext, filterId);
                    if(effect == null && getSelectedChildren().containsKey(filterId)) {
                        long childId = getSelectedChildren().get(filterId);
                        filterId = childId;
                        effect = AppContainer.getInstance().getEffectSetDb().findEffect(filterId);
                    }
                    listener.onCurrentFilter(this.groupId, effect);
                }
            } else {
                // With no selected child, the effect of the child mapped under 90001 is reported,
                // except for new users who still need the default selection.
                if(isGuide || !FilterSelectionState.needsDefaultSelection) {
                    // The children map is expected to hold an entry for 90001.
                    long id = getSelectedChildren().get(90001L);
                    EffectInfo filter = AppContainer.getInstance().getEffectSetDb().findEffect(id);
                    listener.onCurrentFilter(this.groupId, filter);
                } else {
                    listener.onCurrentFilter(this.groupId, null);
                }
            }
            // This looks up filterId again, possibly after it was swapped for a child id, so the
            // listener can receive the same effect twice and must tolerate repeated calls.
            EffectInfo effect = AppContainer.getInstance().getEffectSetDb().findEffect(filterId);
            if (effect != null) {
                listener.onCurrentFilter(this.groupId, effect);
            }
        }

        // Runs after this method returns. Only ids not already in buttonStates are seeded from the
        // database, so a status written earlier by refreshLevel is not overwritten.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FilterAdapter.this.itemCount = FilterAdapter.this.currentItems.length;
                for (EffectInfo filter : FilterAdapter.this.currentItems) {
                    EffectInfo fromDb = AppContainer.getInstance().getEffectSetDb().findEffect(filter.getEffectId());
                    if (fromDb != null && !FilterAdapter.this.buttonStates.containsKey(fromDb.getEffectId())) {
                        FilterAdapter.this.buttonStates.put(fromDb.getEffectId(), fromDb.getDownloadStatus());
                    }
                }
                FilterAdapter.this.notifyDataSetChanged();
            }
        });
    }

    // Copies the latest download status from the database. With silent true the map changes
    // without a redraw, so the caller must refresh later. An id unknown to the database changes
    // nothing.
    public void refreshLevel(long id, boolean silent) {
        EffectInfo filter = AppContainer.getInstance().getEffectSetDb().findEffect(id);
        if (filter != null) {
            buttonStates.put(filter.getEffectId(), filter.getDownloadStatus());
            if(!silent) {
                notifyDataSetChanged();
            }
        }
    }

    // Inflates without attaching to the parent, as the list attaches the view itself. The holder
    // receives the view mode in effect at creation.
    public LockableFilterHolder createGroupHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.beauty_filter_item, parent, false);
        return new LockableFilterHolder(itemView, viewMode);
    }

    public PlainFilterHolder createChildHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.beauty_filter_child_item, parent, false);
        return new PlainFilterHolder(itemView, viewMode);
    }

    // Binds a group row: name, icon, click handler, lock or selection state, style, cached or
    // freshly loaded FilterParam, and download status for non-built-in groups.
    public void bindGroupHolder(final LockableFilterHolder holder, final int position, BaseFilterItem groups){
        if(state == 0){
            holder.showLoading();
            return;
        }
        GroupFilterItem filterGroup = (GroupFilterItem) groups;
        final Long id = filterGroup.getId();
        String name = filterGroup.getDisplayName();
        if(holder.nameText != null) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(name);
        }
        // The icon is cleared only when the recycled view last showed a different id, so rebinding
        // the same row keeps its current image.
        if (holder.iconView.getTag(R.id.filter_id_key) == null
                || ((Long) holder.iconView.getTag(R.id.filter_id_key)).longValue() != id.longValue()) {
            holder.iconView.clear();
        }
        holder.iconView.setTag(R.id.filter_id_key, id);
        // A new click handler is built on every bind, so it always carries the current position
        // and group id.
        holder.setOnClickListener(new SelectFilterClick(holder, position, new FilterModel(filterGroup.getFilterItem()), groups, this, groupId, listener));
        bindGroupImage(holder, filterGroup, id);
        if(getSelectedFilters() != null) {
            // A group row in group 2 also counts as checked when it is the selected filter.
            boolean selected = (getSelectedFilter() == id && groupId == 2L);

            // A restricted filter under the original-style policy is locked. That path neither
            // marks selection nor writes selectionStates for the id.
            if(!filterPolicy.isOriginalStyle() || !FilterResources.isRestrictedFilter(id)) {
                holder.unlock();
                // Checked when the selected-filters entry for the current groupId equals this
                // row's id. For example, a map of {1 → 300} checks row 300 when groupId is 1.
                boolean checked = (getSelectedFilters().get(groupId) != null
                        && getSelectedFilters().get(groupId).longValue() == id.longValue());
                checked |= selected;
                // Binding writes the result back: group 2 stores the id as the selected filter,
                // other groups as the selected child, and selectionStates records 1 or 0 for the
                // id.
                if(checked) {
                    if(groupId == 2L) {
                        setSelectedFilter(id);
                    } else {
                        setSelectedChild(id);
                    }
                    filterGroup.setSelected(true);
                    holder.iconView.setSelected(true);
                    holder.iconView.setIsEditing(isSpecialGroup && isEditable);
                    holder.contentLayout.setSelected(true);
                    getSelectionStates().put(id, 1);
                } else {
                    filterGroup.setSelected(false);
                    getSelectionStates().put(id, 0);
                    holder.iconView.setSelected(false);
                    holder.iconView.setIsEditing(false);
                    holder.contentLayout.setSelected(false);
                }
            } else {
                holder.lockFilter(id, viewMode == 0);
            }
        } else {
            holder.iconView.setSelected(false);
            holder.contentLayout.setSelected(false);
        }

        // Expanded groups with children pass true, which hides the group selection marker outside
        // mode 0.
        boolean shouldBg = groups.getItemCount() > 0 && isGroupExpanded(groups);
        applyItemStyle(holder, shouldBg);
        // dataTags caches loaded FilterParam per id. On a miss, a load starts only for effects
        // whose download status is 3.
        if(dataTags.get(id) == null) {
            if(groupId == 1L) {
                EffectInfo ef = AppContainer.getInstance().getEffectSetDb().findEffect(id);
                if(ef != null && ef.getDownloadStatus() == 3) {
                    // this.filterGroup is the FilterGroup field; the local filterGroup above is
                    // the row's GroupFilterItem. Group 1 loads the row's own effect, while other
                    // groups load the selected child of the row.
                    FilterLoadTask task = new FilterLoadTask(ef, this.filterGroup, id, new ThumbnailCallback(holder.iconView));
                    task.execute();
                }
            } else {
                // Uses the entry for this group id in the children map, if there is one.
                Long filterId = getSelectedChildren().get(id);
                if(filterId != null && filterId > 0) {
                    EffectInfo ef = AppContainer.getInstance().getEffectSetDb().findEffect(filterId);
                    if(ef != null && ef.getDownloadStatus() == 3) {
                        FilterLoadTask task = new FilterLoadTask(ef, this.filterGroup, filterId, new ThumbnailCallback(holder.iconView));
                        task.execute();
                    }
                }
            }
        } else {
            // A cached param is placed on the icon view under the same tag key that
            // ThumbnailCallback uses.
            holder.iconView.setTag(R.id.filter_data_key, dataTags.get(id));
        }
        // Built-in groups skip download-status display because their icons come from bundled
        // resources.
        if(!filterGroup.isBuiltIn()) {
            applyLevelState(id, holder);
        }
    }

    // Binds a child row. It marks it checked from the children map, re-applies its cached param
    // when checked, starts a load if needed, and reports the bind to the listener.
    public void bindChildHolder(final PlainFilterHolder holder, final int position, BaseFilterItem group, int child){
        // Removing the click listener and background stops a recycled view from keeping the
        // previous row's behaviour while in placeholder mode.
        if(state == 0){
            holder.showDimmed();
            holder.contentLayout.setOnClickListener(null);
            holder.contentLayout.setBackground(null);
            return;
        }
        FilterModel filter = new FilterModel(group.getChildren().get(child));
        GroupFilterItem filterGroup = (GroupFilterItem) group;

        final Long id = filter.getId();
        String name = filter.getDisplayName();
        if (holder.nameText != null) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(name);
        }
        // Only the last child of a group gets the red dot, except in group 204. For example, with
        // three children, child index 2 shows it.
        if(child == group.getItemCount() - 1 && filterGroup.getId() != 204) {
            holder.setRedDot(viewMode == 0, View.VISIBLE);
        } else {
            holder.setRedDot(viewMode == 0, View.GONE);
        }
        holder.contentLayout.setOnClickListener(new CachedFilterClick(holder, position, filter, group, this, groupId, listener));
        if (holder.iconView.getTag(R.id.filter_id_key) == null
                || ((Long) holder.iconView.getTag(R.id.filter_id_key)).longValue() != id.longValue()) {
            holder.iconView.clear();
        }
        holder.iconView.setTag(R.id.filter_id_key, id);
        bindChildImage(holder, filter, id);
        if(getSelectedChildren() != null) {
            // A child is checked when the children map holds its id under the parent group's id.
            boolean checked = (getSelectedChildren().get(filterGroup.getId()) != null
                    && getSelectedChildren().get(filterGroup.getId()).longValue() == id.longValue());
            if(checked) {
                // Every bind of a checked child with a cached param calls onFilterApplied again,
                // passing the parent group id as the last argument.
                if(dataTags.get(id) != null) {
                    listener.onFilterApplied(position, groupId, dataTags.get(id), filter.getFilterInfo(), filterGroup.getId());
                }
                holder.iconView.setSelected(true);
                holder.iconView.setIsEditing(isSpecialGroup && isEditable);
                holder.contentLayout.setSelected(true);
            } else {
                holder.iconView.setSelected(false);
                holder.iconView.setIsEditing(false);
                holder.contentLayout.setSelected(false);
            }
        } else {
            holder.iconView.setSelected(false);
            holder.contentLayout.setSelected(false);
        }
        // The outline is drawn only in mode 0, only for unselected rows, and only in group 1.
        boolean showOutline = viewMode == 0 && !holder.isSelected();
        showOutline = groupId == 1L && showOutline;
        holder.iconView.setOutline(showOutline, "#BBAFA9");
        applyItemStyle(holder, false);
        // Unlike group rows, a child always loads its own effect, and only when its download
        // status is 3.
        if(dataTags.get(id) == null) {
            EffectInfo ef = AppContainer.getInstance().getEffectSetDb().findEffect(id);
            if(ef != null && ef.getDownloadStatus() == 3) {
                FilterLoadTask task = new FilterLoadTask(ef, this.filterGroup, id, new ThumbnailCallback(holder.iconView));
                task.execute();
            }
        } else {
            holder.iconView.setTag(R.id.filter_data_key, dataTags.get(id));
        }
        if(!filter.isBuiltIn()) {
            applyLevelState(id, holder);
        }
        // Called on every bind, including rebinds caused by notifyDataSetChanged.
        listener.onChildBound(position, id, group);
    }

    // Non-built-in children download their icon. The URL always uses the regular icon name, while
    // the path uses the fullscreen name in mode 0. For example, prefix "p/" with names "a.png" and
    // "a_f.png" gives URL p/a.png and path p/a_f.png. Built-in children use bundled icons for both
    // faces and show as normal at once.
    private void bindChildImage(PlainFilterHolder holder, FilterModel filter, Long id) {
        if(!filter.isBuiltIn()){
            String url = pathPrefix + filter.getIconName();
            String path = pathPrefix + (viewMode == 0 ? filter.getFullscreenIconName() : filter.getIconName());
            FilterIconDownloader loader = new FilterIconDownloader(mContext,
                    holder.iconView,
                    id,
                    url,
                    path,
                    new FilterLoadCallback(id, holder)
            );
            loader.start();
        } else {
            boolean dark = viewMode == 0;
            holder.iconView.setImageResources(FilterResources.getIconRes(id, dark), FilterResources.getIconRes(id, dark));
            holder.showNormal();
        }
    }

    // Works like bindChildImage for downloaded groups with the start dot hidden. A built-in group
    // that is expanded and has children shows an arrow as the second face, with the start dot
    // shown for every id except 201.
    private void bindGroupImage(LockableFilterHolder holder,
                                GroupFilterItem filter, Long id) {
        boolean filterBg = viewMode == 0;
        boolean iconFl = viewMode == 0;
        if(!filter.isBuiltIn()){
            String url = pathPrefix + filter.getIconName();
            String path = pathPrefix + (viewMode == 0 ? filter.getFullscreenIconName() : filter.getIconName());
            FilterIconDownloader loader = new FilterIconDownloader(mContext,
                    holder.iconView,
                    id,
                    url,
                    path,
                    new FilterLoadCallback(id, holder));
            loader.start();
            holder.setStartDot(filterBg, View.GONE);
        } else {
            boolean dark = iconFl;
            if(isGroupExpanded(filter) && filter.getItemCount() > 0) {
                holder.iconView.setImageResources(FilterResources.getIconRes(id, dark), iconFl ? R.drawable.ic_makeups_arrow_w_s : R.drawable.ic_makeups_arrow_s);
                holder.showNormal();
                if(id != 201L) {
                    holder.setStartDot(filterBg, View.VISIBLE);
                } else {
                    holder.setStartDot(filterBg, View.GONE);
                }
            } else {
                holder.setStartDot(filterBg, View.GONE);
                holder.iconView.setImageResources(FilterResources.getIconRes(id, dark), FilterResources.getIconRes(id, dark));
                holder.showNormal();
            }
        }
    }


    public HashMap<Long, Integer> getSelectionStates() {
        return selectionState.getSelectionStates();
    }

    public HashMap<Long, Long> getSelectedFilters() {
        return selectionState.getSelectedFilters();
    }

    public HashMap<Long, Long> getSelectedChildren() {
        return selectionState.getSelectedChildren();
    }

    // Returns the field itself, so changes made by callers are seen by applyLevelState.
    public HashMap<Long, Integer> getDownloadStates() {
        return buttonStates;
    }

    // Returns the same array the adapter holds; replacing elements affects selectItem and the
    // posted status seeding.
    public EffectInfo[] getFilters() {
        return currentItems;
    }

    public String getPrefix() {
        return pathPrefix;
    }

    // Passes a null group and position -1, so for id 90001 the expandGroup call receives -1.
    public void selectById(long id) {
        selectItem(id, null, -1);
    }

    public void setSelectedFilter(long id) {
        selectionState.setSelectedFilter(id);
    }

    public long getSelectedFilter() {
        return selectionState.getSelectedFilter();
    }

    public void setSelectedChild(long selectedChild) {
        selectionState.setSelectedChild(selectedChild);
    }

    public long getSelectedChild() {
        return selectionState.getSelectedChild();
    }

    // -1 marks "none"; setFilterContent tests getSelectedFilter() and getSelectedChild() with > 0,
    // so both count as unset.
    public void clearSelected() {
        setSelectedFilter(-1L);
        setSelectedChild(-1L);
    }

    public void notifyPosition(int pos) {
        if(!isAnyGroupExpanded()) {
            listener.onGroupClick(pos);
        }
    }

    // Acts only in group 1. Any id other than 90001 is searched in currentItems: a match is stored
    // under key 1, redrawn and reported, while no match does nothing. Id 90001 is stored without a
    // search and the group at position is expanded.
    public void selectItem(long filterId, BaseFilterItem group, int position) {
        if (groupId == 1L) {
            if (filterId != 90001) {
                for(int i = 0;i<getFilters().length;i++){
                    if(getFilters()[i].getEffectId() == filterId){
                        getSelectedFilters().put(1L, filterId);
                        notifyDataSetChanged();
                        if(isAnyGroupExpanded()) {
                            listener.onFilterApplied(position, 1L, null, getFilters()[i], -1L);
                        } else {
                            listener.onFilterApplied(position, 1L, null, getFilters()[i], -2L);
                        }
                        return;
                    }
                }
                return;
            }
            getSelectedFilters().put(groupId, filterId);
            expandGroup(position);
        }
    }

    public void setFilterPolicy(FilterPolicy filterPolicy) {
        this.filterPolicy = filterPolicy;
    }

    public HashSet<Long> getLoadedIds() {
        return loadedIds;
    }

    // Receives the icon download result for one id and updates that row's holder.
    class FilterLoadCallback implements FilterIconDownloader.Callback {

        long itemId;
        private FilterHolder holder;

        FilterLoadCallback(long id, FilterHolder holder) {
            itemId = id;
            this.holder = holder;
        }

        @Override
        public void onSuccess() {
            // Adding the id first lets applyLevelState move past the dimmed state and show the
            // stored status.
            loadedIds.add(itemId);
            applyLevelState(itemId, holder);
        }

        @Override
        public void onProgress() {

        }

        @Override
        public void onFailure() {
            // showRefresh runs last, so it overrides whatever applyLevelState displayed for a
            // stored status.
            applyLevelState(itemId, holder);
            this.holder.showRefresh();
        }
    }

    // Receives FilterLoadTask results for one icon view, caches the param and attaches it to the
    // view if the view still belongs to that load.
    class ThumbnailCallback implements FilterLoadTask.LoadCallback {

        TwoFaceImageView thumbnailView;

        ThumbnailCallback(TwoFaceImageView thumbnailView) {
            this.thumbnailView = thumbnailView;
        }

        @Override
        public void onLoaded(final long filterId, final long loadId, final FilterParam tag) {
            // Posted to the main thread so the dataTags and view tag updates happen on the UI
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Object check = thumbnailView.getTag(R.id.filter_id_key);
                    if(!CommonUtil.isEmpty(tag.filePath)) {
                        dataTags.put(loadId, tag);
                    }
                    // The tag is attached when the view shows the loaded id, when it has no id, or
                    // when its id is a group whose selected child is the loaded id. For example, a
                    // load for 34 on a view tagged 12, with children map {12 → 34}, is attached.
                    if(check != null && (long)check == loadId) {
                        thumbnailView.setTag(R.id.filter_data_key, tag);
                    } else if(check == null) {
                        thumbnailView.setTag(R.id.filter_data_key, tag);
                    } else if(check != null
                            && getSelectedChildren().containsKey(check)
                            && getSelectedChildren().get(check) == loadId) {
                        thumbnailView.setTag(R.id.filter_data_key, tag);
                    }
                }
            });
        }
    }

}
