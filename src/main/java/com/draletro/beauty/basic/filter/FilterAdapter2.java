/*
 * Shows one group of effect items as a RecyclerView grid of icon-and-name cells, and tracks each
 * item's download status, its loaded filter parameters and the selected item per group.
 * setFilterContent publishes the group's items at once. It then reads each item's stored download
 * status on an io thread and merges it into mFilterStates on the main thread before redrawing.
 * onBindViewHolder combines icon-download progress (mDownloadingIds, mDownloadedIds), the stored
 * status and the selection map to draw a cell, and starts icon downloads and parameter loads as
 * needed. A click applies a local item, starts a download, or reports a ready item to the
 * listener. Subclasses adjust behaviour through hooks that default to neutral values here.
 */
package com.draletro.beauty.basic.filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;

import com.lemon.app.util.NetworkUtil;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.effect.EffectCatalog;
import com.lemon.faceu.common.event.FilterUseEvent;
import com.lemon.faceu.common.event.HideSettingContentEvent;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.beauty.FilterIconPaths;
import com.draletro.beauty.basic.filter.group.FilterGroupManager;
import com.lemon.faceu.common.core.FeatureSwitch;
import com.draletro.beauty.filter.FilterDataLoader;
import com.draletro.beauty.filter.FilterIconDownloader;
import com.draletro.beauty.filter.FilterLoadTask;
import com.draletro.beauty.navigation.PageNavigator;
import com.draletro.beauty.uimodule.view.TwoFaceImageView;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;
import com.moru.cdfe.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 功能：叠加特效列表adapter
 * 决定了界面的显示方式
 */
public abstract class FilterAdapter2 extends RecyclerView.Adapter
{
    /**
     * Set by setFilterContent; onBindViewHolder prepends it to each non-local item's iconUrl and
     * selectedIconUrl, and retry clicks pass it to downloadFilter.
     */
    private String mBaseUrl;
    private Context mContext;
    /**
     * Key of the current group in both selection maps; findFilterById also uses it to choose which
     * database to read.
     */
    protected long mFilterGroupId;
    // 文字颜色模式
    protected int mTextColorMode;
    /**
     * 0 draws placeholder cells (showPlaceholders) and 1 draws real items (setFilterContent);
     * onBindViewHolder only indexes mFilters when this is not 0.
     */
    private int mMode;
    /**
     * Equals mFilters.length after setFilterContent or clear, but showPlaceholders sets it to 6
     * without filling mFilters, which is why binding checks mMode first.
     */
    private int mItemCount = 0;
    protected OnFilterActionListener mListener;
    /**
     * Maps group id to selected item id while FeatureSwitch is enabled. setFilterContent assigns
     * the caller's map by reference, so puts made here are visible to the caller.
     */
    protected HashMap<Long, Long> mSelectedFilterIds = new HashMap();
    /**
     * Starts as an empty array, not null, so lookups such as findFilterPosition and
     * getPositionForFilterId return -1 before any content is set.
     */
    private EffectInfo[] mFilters = new EffectInfo[0];
    //效果开关关闭时的选中记录
    private HashMap<Long, Long> mSelectedFilterIdsNonPro = new HashMap();
    /**
     * True when the group's first item has type 4; together with mShowEditing it decides whether a
     * selected icon shows the editing state.
     */
    private boolean mIsEditable = false;
    private boolean mIsSpecialGroup = false;
    private boolean mShowEditing = false;
    /**
     * Maps item id to download status. It is filled from the background read (only keys not
     * already present), and overwritten by findFilterPosition, loader callbacks and retry clicks.
     * A click on an id with no entry is ignored.
     */
    private HashMap<Long, Integer> mFilterStates;
    /**
     * Ids whose icon download reported success; a status-3 item is only applied on click once its
     * id is in this set.
     */
    private HashSet<Long> mDownloadedIds = new HashSet<>();
    /**
     * Ids whose icon download reported progress but not yet success or failure; updateItemState
     * shows a placeholder for them.
     */
    private Set<Long> mDownloadingIds = new HashSet<>();
    //用于在主线程更新filter状态
    private Handler mMainHandler;
    /**
     * Filter parameters per id, stored by ThumbnailCallback only when filePath is non-empty; a hit
     * lets a bind attach the data without starting another FilterLoadTask.
     */
    private HashMap<Long, FilterParam> mFilterDataCache;
    /**
     * Handle of the latest status-read subscription; each setFilterContent call overwrites it, and
     * it is disposed on completion or error.
     */
    private io.reactivex.disposables.Disposable mLoadDisposable;
    private io.reactivex.disposables.Disposable mSelectDisposable;
    /**
     * Five density-independent pixels converted to pixels once, when the class is loaded.
     */
    public static final int CORNER_RADIUS = ScreenUtils.dpToPx(5.0f);
    /**
     * Static, so every adapter instance shares it; setFilterContent sets it only for editable
     * groups that have a selection while the feature switch is on.
     */
    private static boolean sFilterLocked;
    private int mTextColorNormal; // 普通文字颜色
    private int mTextColorSelected; // 选中文字颜色
    /**
     * Reassigned to mSelectedFilterIds on every bind, so it always refers to the same map.
     */
    private HashMap<Long, Long> mLastSelectionMap;
    /**
     * Group passed to each FilterLoadTask; clear() replaces its items with an empty list.
     */
    private FilterGroup mFilterGroup;
    /**
     * When true, names are drawn grey, unless the group is locked, in which case the locked colour
     * applies.
     */
    private boolean mTextDimmed;

    //设置一些成员变量
    //初始化几个hashmap
    //初始化handler
    //获取mTextColorNormal, mTextColorSelected
    public FilterAdapter2(Context context, OnFilterActionListener listener) {
        // Colours are resolved once here, so a later theme or resource change needs a new adapter.
        mContext = context;
        // Stable ids let RecyclerView match items across notifyDataSetChanged using getItemId,
        // which here returns the position.
        setHasStableIds(true);
        mListener = listener;
        mFilterStates = new HashMap<>();
        mFilterDataCache = new HashMap<>();
        // Bound to the main looper, so loader callbacks that post through it update maps and views
        // on the UI thread.
        mMainHandler = new Handler(Looper.getMainLooper());
        mTextColorNormal = ContextCompat.getColor(context, R.color.filter_text_color);
        mTextColorSelected = ContextCompat.getColor(context, R.color.app_color);
    }

    //设置mTextColorMode并刷新
    public void setTextColorMode(int textColorMode) {
        // Mode 0 also selects white text for locked groups and 0.4 icon alpha while downloading;
        // any other value gives grey text and 0.3 alpha.
        mTextColorMode = textColorMode;
        notifyDataSetChanged();
    }

    //获取layout的id
    public int getItemLayoutId() {
        // FilterViewHolder looks up fixed view ids, so any layout returned by an override must
        // contain all of them.
        return R.layout.style_filter_item;
    }

    //获取id，返回position
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the item order does.
        return position;
    }

    @Override
    //解析layout
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell uses the same layout and holder type; viewType is not consulted.
        View view = View.inflate(mContext, getItemLayoutId(), null);
        return new FilterViewHolder(view);
    }

    //返回个数
    @Override
    public int getItemCount() {
        return mItemCount;
    }

    //根据置灰和上锁状态更新文字颜色
    private void updateTextColor(FilterViewHolder holder) {
        // Reads the selected state of mContentLayout, so onBindViewHolder must set selection
        // before calling this.
        holder.mNameView.setTextColor(holder.mContentLayout.isSelected() ? mTextColorSelected : mTextColorNormal);
        if (mTextDimmed) {
            holder.mNameView.setTextColor(Color.parseColor("#C3C3C3"));
        }
        // This runs after the dimming check, so a locked group's colour overrides the dimmed one.
        // The normal or selected colour is set first; neither branch below sets it.
        if (isFilterLocked(mFilterGroupId)) {
            // Mode 0 draws locked names in white; every other mode uses the same grey as dimmed
            // text.
            if (mTextColorMode == 0) {
                holder.mNameView.setTextColor(Color.parseColor("#FFFFFF"));// 指定白色
            } else {
                holder.mNameView.setTextColor(Color.parseColor("#C3C3C3"));
            }
        }
    }

    @Override
    //绑定holder与数据，更新新的view
    //先检查模式，为0显示holder中的占位符
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The selection block must run before updateTextColor, and the id tag must be set before
        // any load starts, because both ThumbnailCallback and the text colour read state set
        // earlier in this method.
        FilterViewHolder filterHolder = (FilterViewHolder) holder;
        
        // 用于显示占位符
        if (mMode == 0) {
            // Placeholder mode reads nothing from mFilters; removing the listener and background
            // keeps a recycled cell from acting for its previous item.
            filterHolder.showPlaceholder();
            filterHolder.mContentLayout.setOnClickListener(null);
            filterHolder.mContentLayout.setBackground(null);
        } else {
            //非占位符
            final EffectInfo filter = mFilters[position];
            //获取滤镜的id和名称
            final Long id = filter.getId();
            String name = filter.getDisplayName();

            //根据是否为空，设置滤镜名称
            if (filterHolder.mNameView != null) {
                filterHolder.mNameView.setVisibility(View.VISIBLE);
                filterHolder.mNameView.setText(name);
            }

            //监听点击事件，具体操作都写在监听里
            //FilterItemClickListener筛选项点击处理
            filterHolder.mContentLayout.setOnClickListener(new FilterItemClickListener(filterHolder, position, filter));

            //若tag不一致，清除旧图标
            if (filterHolder.mIconView.getTag(R.id.filter_id_key) == null
                    || ((Long) filterHolder.mIconView.getTag(R.id.filter_id_key)).longValue() != id.longValue()) {
                // A recycled holder still carries its previous item's id. Clearing only on a
                // mismatch keeps a correct icon in place: tag 12 with item 12 keeps the image,
                // while tag 12 with item 15 clears it.
                filterHolder.mIconView.clear();
            }
            // ThumbnailCallback compares against this tag before attaching loaded parameters, so
            // late results for an older item are not attached to this view.
            filterHolder.mIconView.setTag(R.id.filter_id_key, id);


            // Remote items download both the normal and the selected icon; FilterDownloadCallback
            // then updates the progress sets and redraws this holder's state.
            if (!filter.local) {
                String iconUrl = mBaseUrl + filter.iconUrl;
                //选中状态url
                String selectedIconUrl = mBaseUrl + filter.selectedIconUrl;
                new FilterIconDownloader(mContext, filterHolder.mIconView, id, iconUrl, selectedIconUrl, new FilterDownloadCallback(id, filterHolder)).start();
            } else {
                // Local icons come from fixed paths, so the cell is shown ready at once and
                // updateItemState is skipped below.
                filterHolder.mIconView.setImagePaths(FilterIconPaths.getIconPath(id, false), FilterIconPaths.getIconPath(id, true));
                filterHolder.showReady();
            }

            //初始化，滤镜选中状态
            mLastSelectionMap = mSelectedFilterIds;
            // A cell is selected only when the map holds an entry for the current group equal to
            // this item's id. For example, with {7→42} in group 7, item 42 is selected and item 43
            // is not.
            if (mLastSelectionMap != null) {
                // 编辑被禁用且分组切换开启时，不显示选中状态
                if ((isEditingDisabled() && FilterGroupManager.getInstance().isLooksSwitchEnabled())
                        || mLastSelectionMap.get(mFilterGroupId) == null
                        || mLastSelectionMap.get(mFilterGroupId).longValue() != id.longValue())
                {
                    filterHolder.mIconView.setSelected(false);
                    filterHolder.mIconView.setIsEditing(false);
                    filterHolder.mContentLayout.setSelected(false);
                } else
                    {
                    filterHolder.mIconView.setSelected(true);
                    // 滤镜分组第一个是编辑，且处于选中状态背景上的编辑才显示箭头, 非编辑模式，点滤镜时也不要显示箭头
                    boolean showEditing = mIsEditable && mShowEditing;
                    filterHolder.mIconView.setIsEditing(showEditing);
                    filterHolder.mContentLayout.setSelected(true);
                }
            } else
                {
                // With no selection map nothing is selected; the editing flag is not touched on
                // this path.
                filterHolder.mIconView.setSelected(false);
                filterHolder.mContentLayout.setSelected(false);
            }
            // 更新文字颜色
            updateTextColor(filterHolder);

            //在回收机制中，先检查缓存中是否有
            //没有就重新load
            //有就setTag
            if (mFilterDataCache.get(id) == null) {
                // loadFilterData does nothing unless the stored status is 3, so an item that is
                // not yet downloaded gets its data tag on a later bind, after its status changes.
                loadFilterData(filterHolder, id);
            } else {
                // A cache hit attaches the parameters directly; click handling reads this tag to
                // decide whether to call onFilterSelected.
                filterHolder.mIconView.setTag(R.id.filter_data_key, mFilterDataCache.get(id));
            }
            // 非本地滤镜更新下载状态
            if (!filter.local) {
                // Local items were already shown ready above, so only remote items consult the
                // download state.
                updateItemState(id, filterHolder);
            }
        }
    }

    /*
    根据id获取对应的资源
    创建异步任务task
    执行
     */
    private void loadFilterData(FilterViewHolder holder, Long filterId) {
        // Reads the record from the database rather than mFilters, so the status check uses the
        // stored value.
        EffectInfo filterItem = findFilterById(filterId);
        //仅有状态为下载成功才进行load data
        if (filterItem != null && filterItem.getDownloadStatus() == 3) {
            // The callback holds the icon view rather than the id, and checks the view's tag when
            // results arrive, because the view may have been rebound by then.
            new FilterLoadTask(filterItem, mFilterGroup, filterId, new ThumbnailCallback(holder.mIconView)).execute();
        }
    }

    /**
     * Hook for subclasses; when it returns true while the looks switch is enabled, binding shows
     * no item as selected.
     */
    protected boolean isEditingDisabled() {
        return false;
    }

    protected boolean isPureStyle() {
        return false;
    }

    //检查状态：下载中、失败、成功
    //针对不同状态，更新界面
    private void updateItemState(long id, FilterViewHolder holder) {
        //id为1的滤镜直接显示
        if (id == 1L) {
            // Id 1 is always drawn ready, whatever the maps hold.
            holder.showReady();
            return;
        } else if (mDownloadedIds.contains(id) || mFilterStates.get(id) == null) {
            //若 无状态 或 Hash表中无对应的id

        } else {
            // Read only after the null check above, because unboxing a missing entry would throw.
            int state = mFilterStates.get(id);
            // Reported icon progress takes priority over the stored status.
            if (mDownloadingIds.contains(id)) {
                holder.showPlaceholder();
                return;
            } else if (state == 3) {
                // Status 3 with an icon that has neither finished nor started downloading shows
                // the retry icon. Once the icon succeeds, the id is in mDownloadedIds and the
                // switch below shows it ready instead.
                holder.showRetry();
                return;
            }
        }
        //state不为空，非前两种情况
        if (mFilterStates.get(id) != null) {
            // Reached when the icon is downloaded or no status is stored. With no status the
            // holder keeps whatever binding drew; for example, a downloaded icon with status 2
            // shows retry.
            switch (mFilterStates.get(id)) {
                case 1:
                case 4:
                    holder.showDownloading();
                    break;
                case 2:
                    holder.showRetry();
                    break;
                case 3:
                    holder.showReady();
                    break;
            }
        }
    }


    /**
     * Six loading cells are drawn; mFilters is left as it was, which is why binding checks mMode
     * rather than the array.
     */
    public void showPlaceholders() {
        mMode = 0;
        mItemCount = 6;
        notifyDataSetChanged();
    }

    /**
     * Resets the count and array together so getItemCount never exceeds mFilters.length; mMode is
     * left unchanged.
     */
    public void clear() {
        if (mFilterGroup != null) {
            mFilterGroup.setItems(Collections.<EffectInfo>emptyList());
        }
        mItemCount = 0;
        mFilters = new EffectInfo[0];
        notifyDataSetChanged();
    }

    /*
        切换分组时设置内容
     */
    public void setFilterContent(String baseUrl, long filterGroupId, FilterGroup filterGroupData, HashMap<Long, Long> selectedIds) {
        // The mode, URL, selection map and group id are updated before the null-items check, so a
        // group with null items switches those fields but keeps the previous mFilters and count.
        Logger.i("FilterAdapter", "setFilterContent : " + filterGroupId);
        mMode = 1;
        mBaseUrl = baseUrl;
        mSelectedFilterIds = selectedIds;
        mFilterGroupId = filterGroupId;
        mFilterGroup = new FilterGroup(filterGroupData); // make a copy
        if (filterGroupData.getItems() == null) {
            Logger.e("FilterAdapter", "setFilterContent by groups is null");
            return;
        }
        clear();

        Logger.i("FilterAdapter", "setFilterContent by groups size " + filterGroupData.getItems().size());
        // The list is copied into an array so later changes to the caller's list do not alter the
        // items being shown.
        final EffectInfo[] items = new EffectInfo[filterGroupData.getItems().size()];
        for (int i = 0; i < filterGroupData.getItems().size(); i++) {
            items[i] = filterGroupData.getItems().get(i);
        }

        mIsEditable = (items.length > 0 && items[0].getType() == 4);
        mIsSpecialGroup = (filterGroupId == 4L);
        //效果开关关闭时，默认选中分组第一个
        if (!FeatureSwitch.isFeatureEnabled() && items.length > 0 && mSelectedFilterIdsNonPro.get(filterGroupId) == null)
        {
            // With the feature switch off, the group's first item is recorded as selected only if
            // the group has no record yet; for example, group 7 whose first item is 42 gets {7→42}
            // unless 7 is already present.
            mSelectedFilterIdsNonPro.put(filterGroupId, filterGroupData.getItems().get(0).getId());
        }
        //编辑分组中，记录已选特效是否上锁
        if (mIsEditable && selectedIds != null && (selectedIds.get(mFilterGroup.groupId) != null) &&
                FeatureSwitch.isFeatureEnabled()) {
            // The lock flag is derived from the catalog entry of the group's selected id: a
            // non-free entry sets it true.
            sFilterLocked = !EffectCatalog.get(selectedIds.get(mFilterGroup.groupId)).isFree();
        }

        // The items are published before the status read finishes, so the grid draws immediately
        // and the status arrives with a later redraw.
        mFilters = items;
        mItemCount = mFilters.length;
        //在后台线程读取各滤镜的下载状态，回到主线程更新
        Observable.just(items).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new io.reactivex.functions.Function<EffectInfo[], Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> apply(EffectInfo[] items) throws Exception {
                //初始id,状态 成kv
                Map<Long, Integer> states = new HashMap<>(mItemCount);
                for (EffectInfo item : items) {
                    // Each item is re-fetched by id so the stored status is used; items with no
                    // database record get no entry and stay unclickable.
                    item = findFilterById(item.getId());
                    if (item != null) {
                        states.put(item.getId(), item.getDownloadStatus());
                    }
                }
                return states;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Map<Long, Integer>>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                mLoadDisposable = d;
            }

            @Override
            public void onNext(Map<Long, Integer> stringIntegerMap) {
                for (Long key : stringIntegerMap.keySet()) {
                    // Only missing keys are added, so a newer value, such as 1 set by a retry
                    // click, is not replaced by this older snapshot.
                    if (!mFilterStates.containsKey(key)) {
                        mFilterStates.put(key, stringIntegerMap.get(key));
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                disposeIfActive(mLoadDisposable);
            }

            @Override
            public void onComplete() {
                disposeIfActive(mLoadDisposable);
            }
        });
    }

    //释放rxjava订阅
    private void disposeIfActive(io.reactivex.disposables.Disposable d) {
        // Disposes only a non-null handle for which isDisposed() returns false.
        if (d != null) {
            if (!d.isDisposed()) {
                d.dispose();
            }
        }
    }

    /**
     * The lookup runs on a computation thread and records the item's current status in
     * mFilterStates as a side effect; only the matching cell is redrawn on the main thread.
     */
    public void selectFilterById(final long filterId) {
        Observable.just(filterId).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).map(new io.reactivex.functions.Function<Long, Integer>() {
            @Override
            public Integer apply(Long aLong) throws Exception {
                return findFilterPosition(aLong);
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).filter(new io.reactivex.functions.Predicate<Integer>() {
            /**
             * Test the given input value and return a boolean.
             *
             * @param integer the value
             * @return the boolean result
             * @throws Exception if an error occurs
             */
            @Override
            public boolean test(Integer integer) throws Exception {
                // Lookups that return -1 are dropped, so notifyItemChanged only receives positions that exist.
                return integer != -1;
            }
        }).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                mSelectDisposable = d;
            }

            @Override
            public void onNext(Integer integer) {
                // Positions reaching here are never -1 because the filter above drops them; they
                // index mFilters directly, with no header offset.
                notifyItemChanged(integer);
            }

            @Override
            public void onError(Throwable e) {
                disposeIfActive(mSelectDisposable);
            }

            @Override
            public void onComplete() {
                disposeIfActive(mSelectDisposable);
            }
        });
    }

    /**
     * Returns the index of the first item in mFilters with this id, or -1 when the array is empty
     * or the database has no record. For example, with ids [5, 9, 12] and 9 in the database, it
     * stores 9's status and returns 1.
     */
    int findFilterPosition(long filterId) {
        int pos = -1;
        if (mFilters == null || mFilters.length == 0) {
            return pos;
        }
        EffectInfo filterItem = findFilterById(filterId);
        if (filterItem != null) {
            for (int i = 0; i < mFilters.length; i++) {
                if (mFilters[i].getId() == filterId) {
                    mFilterStates.put(mFilters[i].getId(), filterItem.getDownloadStatus());
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * The loader reports to a FilterStateCallback keyed by the item's id, which re-reads that
     * item's status once loading ends.
     */
    void downloadFilter(String url, EffectInfo Item) {
        FilterDataLoader filterDataLoader = new FilterDataLoader(new FilterStateCallback(Item.getId()));
        filterDataLoader.load(url, Item, Item.getType());
    }

    /**
     * Acts only when the current group id is 1. It writes to mSelectedFilterIds regardless of the
     * feature switch, and passes null parameters to the listener.
     */
    public void applyFilterLocally(long filterId) {
        if (mFilterGroupId != 1) {
            return;
        }

        for (int i = 0; i < mFilters.length; i++) {
            if (mFilters[i].getId() == filterId) {
                mSelectedFilterIds.put(1L, filterId);
                notifyDataSetChanged();
                mListener.onFilterSelected(i, 1L, null, mFilters[i]);
                break;
            }
        }
    }

    void postFilterEvent(long id, String path) {
        FilterUseEvent event = new FilterUseEvent();
        // The cast to int truncates ids outside the int range.
        event.filterIndex = (int) id;
        event.filterPath = path;
        EventBus.getDefault().post(event);
    }

    public void updateSelection(long groupId, long filterId) {
        // Writes to whichever map matches the feature switch, mirroring the click handler.
        if (FeatureSwitch.isFeatureEnabled()) {
            this.mSelectedFilterIds.put(groupId, filterId);
        } else {
            this.mSelectedFilterIdsNonPro.put(groupId, filterId);
        }
        // Posting the redraw through mMainHandler makes notifyDataSetChanged run on the main
        // thread wherever this is called from.
        this.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    //滤镜上锁
    public boolean isFilterLocked(long groupId) {
        // Hook for subclasses; updateTextColor consults it for the current group only.
        return false;
    }


    protected EffectInfo findFilterById(long filterId) {
        // Group 10 is looked up in the res database; every other group uses the set database.
        if (mFilterGroupId == 10L)
            return AppContainer.getInstance().getEffectResDb().findById(filterId);
        return AppContainer.getInstance().getEffectSetDb().findById(filterId);
    }

    public int getPositionForFilterId(long filterId) {
        // Subclass extra positions are checked first; the scan then matches parentId, not id, and
        // adds the header count. For example, with one header and a match at index 2, it returns
        // 3.
        int pos = findExtraPosition(filterId);
        if (pos != -1) {
            return pos;
        }

        if (mFilters == null) {
            return -1;
        }

        for (int i = 0, N = mFilters.length; i < N; i++) {
            if (mFilters[i].parentId == filterId) {
                return getHeaderCount() + i;
            }
        }

        return -1;
    }

    protected int findExtraPosition(long filterId) {
        return -1;
    }

    public int getAdjustedPosition(int adapterPosition) {
        return adapterPosition;
    }

    protected int getHeaderCount() {
        return 0;
    }

    public void setTextDimmed(boolean textDimmed) {
        // No redraw is triggered; the new colour appears at the next bind.
        mTextDimmed = textDimmed;
    }

    public interface OnFilterActionListener {
        /**
         * The FilterParam argument is null when the call comes from applyFilterLocally.
         */
        void onFilterSelected(int position, long filterGroupId, FilterParam effectInfo, EffectInfo filter);

        void onFilterClicked(EffectInfo filter);

        void onFilterReselected(int postion);
    }

    /**
     * Success and failure are handled the same way: the status is re-read from the database on the
     * main thread, so the shown state follows the stored record rather than which method fired.
     */
    class FilterStateCallback implements FilterDataLoader.LoadListener {

        long mFilterId;

        FilterStateCallback(long filterId) {
            mFilterId = filterId;
        }

        @Override
        public void onSuccess() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EffectInfo filterItem = findFilterById(mFilterId);
                    if (filterItem != null) {
                        mFilterStates.put(mFilterId, filterItem.getDownloadStatus());
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFailure() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EffectInfo filterItem = findFilterById(mFilterId);
                    if (filterItem != null) {
                        mFilterStates.put(mFilterId, filterItem.getDownloadStatus());
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Holds the icon view that was bound when the load started; the view's tag decides whether the
     * result still belongs to it.
     */
    class ThumbnailCallback implements FilterLoadTask.LoadCallback {

        TwoFaceImageView mTargetView;

        ThumbnailCallback(TwoFaceImageView targetView) {
            mTargetView = targetView;
        }

        @Override
        public void onLoaded(long groupId, final long filterId, final FilterParam effectInfo) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Object tag = mTargetView.getTag(R.id.filter_id_key);
                    // The cache is updated even when the view has since been rebound, so the next
                    // bind of this id can reuse the result.
                    if ((!CommonUtil.isEmpty(effectInfo.filePath))) {
                        mFilterDataCache.put(filterId, effectInfo);
                    }
                    // Parameters are attached only when the tag still equals filterId or is null.
                    // For example, a view rebound to id 15 does not receive the result for id 12.
                    if (tag != null && (Long) tag == filterId) {
                        mTargetView.setTag(R.id.filter_data_key, effectInfo);
                    } else if (tag == null) {
                        mTargetView.setTag(R.id.filter_data_key, effectInfo);
                    }

                }
            });
        }
    }

    class FilterDownloadCallback implements FilterIconDownloader.Callback {

        long mFilterId;
        FilterViewHolder mHolder;

        FilterDownloadCallback(long filterId, FilterViewHolder holder) {
            mFilterId = filterId;
            mHolder = holder;
        }

        @Override
        public void onSuccess() {
            // Adding to mDownloadedIds first makes updateItemState skip the progress check, so
            // removing from mDownloadingIds afterwards does not change the view.
            mDownloadedIds.add(mFilterId);
            updateItemState(mFilterId, mHolder);
            mDownloadingIds.remove(mFilterId);
        }

        @Override
        public void onProgress() {
            // Recording progress before the update makes the holder show a placeholder, provided a
            // status is stored and the icon is not yet marked downloaded.
            mDownloadingIds.add(mFilterId);
            updateItemState(mFilterId, mHolder);
        }

        @Override
        public void onFailure() {
            // Once progress is cleared, the stored status decides the view; for example, status 3
            // with no downloaded icon shows retry.
            mDownloadingIds.remove(mFilterId);
            updateItemState(mFilterId, mHolder);
        }
    }

    class FilterItemClickListener implements View.OnClickListener {

        FilterViewHolder mHolder;
        int position;
        EffectInfo mFilter;
        long mFilterId;

        FilterItemClickListener(FilterViewHolder holder, int pos, EffectInfo item) {
            // Position and item are captured at bind time; each bind sets a new listener, so these
            // match the last bind of this holder.
            position = pos;
            mHolder = holder;
            mFilter = item;
            mFilterId = item.getId();
        }

        @Override
        public void onClick(View v) {
            //发送隐藏设置内容事件
            EventBus.getDefault().post(new HideSettingContentEvent());
            //判断是否为本地特效
            if (mFilter.local) {
                // Local items skip all status checks; the listener hears the click before
                // applyFilterLocally records the selection.
                if (mListener != null) {
                    mListener.onFilterClicked(mFilter);
                }
                applyFilterLocally(mFilterId);
                return;
            }
            //判断状态
            if (mFilterStates.get(mFilterId) == null) {
                // No status has been read for this id yet, so the click does nothing apart from
                // the event already posted.
                return;
            }
            int state = mFilterStates.get(mFilterId);
            //如果状态不对，且没网络
            if (!NetworkUtil.instance.isConnected() && state != 3) {
                // When offline, only items with status 3 go on to the switch.
                android.widget.Toast.makeText(mContext, mContext.getResources().getString(R.string.str_net_error_tips), android.widget.Toast.LENGTH_SHORT).show();
                return;
            }

            //失败时重新下载，成功时应用
            switch (state) {
                //请求下载
                case 2:
                    // Setting status 1 before starting the download makes the redraw show
                    // downloading, and further clicks match no case until the status changes.
                    mFilterStates.put(mFilterId, 1);
                    EffectInfo filterItem = findFilterById(mFilterId);
                    if (filterItem != null) {
                        downloadFilter(mBaseUrl, filterItem);
                    }
                    notifyDataSetChanged();
                    break;
                //下载成功
                case 3:
                    //图标未下载完成时不应用
                    if (!mDownloadedIds.contains(mFilterId)) {
                        // A status-3 item whose icon has not finished downloading is not applied;
                        // the toast appears only when offline.
                        if (!NetworkUtil.instance.isConnected()) {
                            android.widget.Toast.makeText(mContext, mContext.getResources().getString(R.string.str_net_error_tips), android.widget.Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    mHolder.showReady();
                    if (mListener != null) {
                        // The data tag comes from the bind-time cache or from ThumbnailCallback.
                        // When it is missing, onFilterSelected is skipped, but the reselect check,
                        // redraw and event below still run.
                        Object filterData = mHolder.mIconView.getTag(R.id.filter_data_key);
                        if (filterData != null) {
                            //判断是否效果开关打开
                            boolean isSelected;
                            if (FeatureSwitch.isFeatureEnabled()) {
                                // The previous selection is checked before the put, so navigation
                                // happens only on a change. With {7→42}, clicking 42 does not
                                // navigate; clicking 43 navigates and leaves {7→43}.
                                isSelected = mSelectedFilterIds.containsKey(mFilterGroupId) &&
                                        mSelectedFilterIds.get(mFilterGroupId) == mFilterId;
                                mSelectedFilterIds.put(mFilterGroupId, mFilterId);
                            } else {
                                isSelected = mSelectedFilterIdsNonPro.containsKey(mFilterGroupId) &&
                                        mSelectedFilterIdsNonPro.get(mFilterGroupId) == mFilterId;
                                mSelectedFilterIdsNonPro.put(mFilterGroupId, mFilterId);
                            }
                            //通知监听
                            final FilterParam effectInfo = (FilterParam) filterData;
                            mListener.onFilterSelected(position, mFilterGroupId, effectInfo, mFilters[position]);

                            if (!isSelected) {
                                PageNavigator.navigateTo(effectInfo);
                            }
                        }
                        // Uses the selected state drawn at the last bind, so it reflects the
                        // selection from before this click.
                        if (mHolder.mIconView.isSelected()) {
                            mListener.onFilterReselected(position);
                        }
                        notifyDataSetChanged();

                        // The event carries getName, not the display name shown in the cell.
                        postFilterEvent(mFilterId, mFilter.getName());
                        mListener.onFilterClicked(mFilter);
                    }
                    break;

            }
        }
    }

    //RecyclerView.ViewHolder
    //创建一个封装的holder，包含相应的view
    public class FilterViewHolder extends RecyclerView.ViewHolder
    {
        //RelativeLayout
        public RelativeLayout mContentLayout;
        //缩略图
        public TwoFaceImageView mIconView;
        //刷新的图标
        public ImageView mRefreshIcon;
        //底部的名称
        public TextView mNameView;
        //加载中的动画
        public AVLoadingIndicatorView mLoadingView;

        //构造函数获取相应的view
        public FilterViewHolder(View itemView) {
            // Each lookup relies on the view id being present in the layout from getItemLayoutId.
            super(itemView);
            mContentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_filter_item_content);
            mIconView = (TwoFaceImageView) itemView.findViewById(R.id.iv_filter_item_icon);
            mRefreshIcon = (ImageView) itemView.findViewById(R.id.iv_filter_item_icon_refresh);
            mNameView = (TextView) itemView.findViewById(R.id.tv_display_name);
            mLoadingView = (AVLoadingIndicatorView) itemView.findViewById(R.id.av_indicator);
        }

        //显示占位符
        void showPlaceholder() {
            // Alpha is left untouched here, so a cell can keep a dimmed value that showReady or
            // showRetry later resets.
            mIconView.setVisibility(View.GONE);
            mRefreshIcon.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
        }

        /**
         * Icon alpha follows the text colour mode: 0.4 for mode 0 and 0.3 otherwise.
         */
        void showDownloading() {
            mIconView.setVisibility(View.VISIBLE);
            mRefreshIcon.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            if (mTextColorMode == 0) {
                mIconView.setAlpha(0.4f);
            } else {
                mIconView.setAlpha(0.3f);
            }
        }

        /**
         * Alpha is reset to 1 because a recycled holder may still carry the dimmed value from
         * showDownloading.
         */
        void showReady() {
            mIconView.setVisibility(View.VISIBLE);
            mIconView.setAlpha(1f);
            mLoadingView.setVisibility(View.GONE);
            mRefreshIcon.setVisibility(View.GONE);
        }

        /**
         * Same as showReady, except that the refresh icon is shown.
         */
        void showRetry() {
            mIconView.setVisibility(View.VISIBLE);
            mIconView.setAlpha(1f);
            mLoadingView.setVisibility(View.GONE);
            mRefreshIcon.setVisibility(View.VISIBLE);
        }

        public RelativeLayout getContentLayout()
        {
            return mContentLayout;
        }
    }
}
