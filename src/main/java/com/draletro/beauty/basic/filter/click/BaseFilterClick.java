/*
 * An abstract click handler for one row of the filter list. Each click first posts a
 * HideSettingContentEvent, then lets the subclass's handleSelect decide whether the selection is
 * handled here or falls through to the adapter's per-filter state map. State 3 shows the row as
 * normal, records and applies the filter and reports it. State 2 marks the entry 1 and starts a
 * FilterDataLoader load. RefreshCallback posts both load outcomes to the main thread, copies the
 * stored download status back into that map and redraws the list. Subclasses supply only
 * handleSelect and applyFilter.
 */
package com.draletro.beauty.basic.filter.click;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lemon.app.util.NetworkUtil;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.FilterUseEvent;
import com.lemon.faceu.common.event.HideSettingContentEvent;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.BaseFilterItem;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.event.EventBus;
import com.draletro.beauty.basic.filter.FilterAdapter;
import com.draletro.beauty.basic.filter.FilterAdapter.FilterAdapterListener;
import com.draletro.beauty.basic.filter.beauty.FilterHolder;
import com.draletro.beauty.basic.filter.beauty.model.FilterModel;
import com.draletro.beauty.data.FilterRepository;
import com.draletro.beauty.filter.FilterDataLoader;
import com.draletro.beauty.filter.FilterDataLoader.LoadListener;
import com.draletro.beauty.navigation.PageNavigator;
import com.moru.cdfe.R;

abstract class BaseFilterClick implements View.OnClickListener {
    /**
     * 一级列表数据
     */
    BaseFilterItem listData;
    /**
     * 滤镜列表适配器
     */
    FilterAdapter filterAdapter;
    /**
     * 用于更新列表中的数据icon
     */
    FilterHolder holder;
    /**
     * 当前页面id
     */
    long pageId;
    /**
     * 当前项的滤镜数据
     */
    FilterModel filterData;
    /**
     * 表示列表中的位置
     */
    int position;
    /**
     * 滤镜id，创建时从filterData取得
     */
    long filterId;
    /**
     * 用于把异步回调切回主线程
     */
    Handler mainHandler;
    /**
     * 回调出去，设置滤镜UI中相关信息
     */
    FilterAdapterListener filterListener;

    /**
     * The Handler is bound to the main looper so that load callbacks can touch the adapter on the
     * same thread as onClick.
     */
    BaseFilterClick(FilterHolder holder, int position, FilterModel filterData, BaseFilterItem listData,
            FilterAdapter filterAdapter, long pageId, FilterAdapterListener filterListener) {
        this.position = position;
        this.holder = holder;
        this.filterData = filterData;
        // filterId is read once here, so later changes to filterData's id are not seen by this
        // listener.
        this.filterId = filterData.getId();
        this.listData = listData;
        this.filterAdapter = filterAdapter;
        this.pageId = pageId;
        this.filterListener = filterListener;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onClick(View v) {
        // The event is posted before any branch, so every click hides the setting content,
        // including clicks that return early.
        HideSettingContentEvent event = new HideSettingContentEvent();
        EventBus.getDefault().post(event);
        // When handleSelect returns false, the whole block is skipped and control goes straight to
        // the state-map check below.
        if (handleSelect(listData)) {
            // A selectable filter is reported and selected in the adapter, then the method returns
            // without consulting the state map.
            if (filterData.isSelectable()) {
                if (filterListener != null) {
                    filterListener.onEffectChanged(filterData.getFilterInfo());
                }
                notifySelected(filterData.getId());
                return;
            } else {
                // A non-selectable filter only redraws its row and then continues to the state
                // handling below.
                filterAdapter.notifyPosition(position);
            }
        }

        // A filter with no entry in the state map gets no further action on this click.
        if (filterAdapter.getDownloadStates().get(filterData.getId()) != null) {
            int iState = filterAdapter.getDownloadStates().get(filterId);
            // When the device is offline, only state 3 continues; any other state shows the
            // network-error toast and stops.
            if (!NetworkUtil.instance.isConnected() && iState != 3) {
                Context ctx = AppContainer.getInstance().getContext();
                android.widget.Toast.makeText(ctx, ctx.getResources().getString(R.string.str_net_error_tips), android.widget.Toast.LENGTH_SHORT).show();
                return;
            }

            // States other than 3 and 2 match no case, so nothing happens for them.
            switch (iState) {
                case 3:
                    // In state 3 the toast is shown when the id is not in the adapter's loaded
                    // ids, but the code still goes on to apply the filter.
                    if (!filterAdapter.getLoadedIds().contains(filterId)) {
                        Context ctx = AppContainer.getInstance().getContext();
                        android.widget.Toast.makeText(ctx, ctx.getResources().getString(R.string.str_net_error_tips), android.widget.Toast.LENGTH_SHORT).show();
                    }
                    holder.showNormal();
                    // needRefresh is cleared only when the repository is enabled and this page
                    // already has this filter. Example: with the map {5→42}, clicking filter 42 on
                    // page 5 skips navigation. Clicking 7 navigates and leaves {5→7}.
                    boolean needRefresh = true;
                    if (filterListener != null) {
                        // The FilterParam is read from the holder's tag. Without a tag, apply and
                        // navigation are skipped, but the event and callback below still run.
                        Object tagObj = holder.getTag(R.id.filter_data_key);
                        if (tagObj != null) {
                            if (FilterRepository.isEnabled()) {
                                needRefresh = !(filterAdapter.getSelectedFilters().containsKey(pageId)
                                        && filterAdapter.getSelectedFilters().get(pageId) == filterId);
                                // This is stored before applyFilter runs, so a subclass may
                                // overwrite it; CachedFilterClick does.
                                filterAdapter.getSelectedFilters().put(pageId, filterId);
                            }
                            FilterParam filterParam = (FilterParam) tagObj;
                            applyFilter(filterParam);
                            if (needRefresh) {
                                PageNavigator.navigateTo(filterParam);
                            }
                        }
                        postFilterEvent(filterId, filterData.getName());
                        filterListener.onEffectChanged(filterData.getFilterInfo());
                    }
                    break;
                case 2:
                    // The entry is set to 1 before loading, so a second click while it is 1
                    // matches no case and starts no second load.
                    filterAdapter.getDownloadStates().put(filterId, 1);
                    // If the effect set database has no record, no load starts and the entry is
                    // left at 1.
                    final EffectInfo filterInfo = AppContainer.getInstance().getEffectSetDb().findById(filterId);
                    if (filterInfo != null) {
                        loadResource(filterAdapter.getPrefix(), filterInfo);
                    }
                    // Only this row is redrawn here; the whole list is redrawn when
                    // RefreshCallback runs.
                    filterAdapter.notifyItemChanged(position);
                    break;
            }
        }
    }

    //处理二级列表收起展开，选择二级列表中的item
    abstract boolean handleSelect(BaseFilterItem listData);

    //选中item
    abstract void applyFilter(FilterParam filterParam);

    /**
     * 加载对应的滤镜资源
     *
     * @param filterInfo 待下载的滤镜信息[in]
     */
    void loadResource(String assetPrefix, EffectInfo filterInfo) {
        // The callback carries its own copy of the id, so the status it writes back is keyed to
        // this filter.
        LoadListener downloadListener = new RefreshCallback(filterInfo.getId());
        FilterDataLoader filterDataLoader = new FilterDataLoader(downloadListener);
        filterDataLoader.load(assetPrefix, filterInfo, filterInfo.getType());
    }

    void notifySelected(long filterInfoId) {
        filterAdapter.selectItem(filterInfoId, listData, position);
    }

    /**
     * The id is narrowed to int. onClick passes the filter's name as filterPath.
     */
    void postFilterEvent(long filterIndex, String filterPath) {
        FilterUseEvent filterUseEvent = new FilterUseEvent();
        filterUseEvent.filterIndex = (int) filterIndex;
        filterUseEvent.filterPath = filterPath;
        com.lemon.faceu.sdk.event.EventBus.getDefault().post(filterUseEvent);
    }

    /**
     * 刷新回调
     */
    class RefreshCallback implements LoadListener {
        long filterId;

        RefreshCallback(long filterId) {
            this.filterId = filterId;
        }

        /**
         * Both outcomes do the same work on the main thread. The status is re-read from the
         * database rather than assumed from the outcome.
         */
        @Override
        public void onSuccess() {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EffectInfo filterInfo = AppContainer.getInstance().getEffectSetDb().findById(filterId);
                    if (filterInfo != null) {
                        // If the record is gone, neither the map nor the list changes.
                        filterAdapter.getDownloadStates().put(filterId, filterInfo.getDownloadStatus());
                        filterAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFailure() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EffectInfo filterInfo = AppContainer.getInstance().getEffectSetDb().findById(filterId);
                    if (filterInfo != null) {
                        filterAdapter.getDownloadStates().put(filterId, filterInfo.getDownloadStatus());
                        filterAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
