package com.draletro.beauty.filter;

import com.draletro.beauty.filter.manager.FilterIds;
import com.draletro.beauty.data.FilterRepository;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a filter's record into the FilterParam the camera applies, in the background. A
 * downloaded record (status 3) gives its unpacked folder; any other gives an empty path.
 */
public class FilterLoadTask {

    /**
     * Called on the worker thread; callers post to their own thread.
     */
    public interface LoadCallback {
        void onLoaded(long groupId, long filterId, FilterParam param);
    }

    private final EffectInfo info;
    private final FilterGroup group;
    private final long filterId;
    private final LoadCallback callback;

    public FilterLoadTask(FilterGroup group, long filterId, LoadCallback callback) {
        this(null, group, filterId, callback);
    }

    public FilterLoadTask(EffectInfo info, FilterGroup group, long filterId, LoadCallback callback) {
        this.info = info;
        this.group = group;
        this.filterId = filterId;
        this.callback = callback;
    }

    public void execute() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // load runs here on the worker thread; the callback always gets a param, never
                // null, and the group's id even when no record is found.
                callback.onLoaded(group.groupId, filterId, load());
            }
        }, "FilterLoadTask");
    }

    /**
     * The record is the one given, else the stored one (which has the download state), else the
     * group's own item.
     */
    private FilterParam load() {
        // Lookup order matters: a given record wins, the stored one comes next because only it
        // carries the download state, and the group's item is the last resort.
        EffectInfo record = info;
        if (record == null) {
            record = FilterRepository.storeOf(group.groupId).findById(filterId);
        }
        if (record == null) {
            record = findInGroup();
        }
        FilterParam param = new FilterParam();
        param.id = filterId;
        param.filePath = "";
        // the album chain places a pick by its group (1 beauty, 2 reshape, 3 colour), a makeup part
        // by the 4xxxx detail type its record holds
        param.groupId = group.groupId;
        // By default the detail type is the group id cast to int; for example, group 2 gives
        // detail type 2.
        param.detailType = (int) group.groupId;
        if (record != null) {
            long detailType = detailTypeOf(record);
            // The record's detail type replaces the group's only when FilterIds accepts it as
            // special.
            if (FilterIds.isSpecialFilter(detailType)) {
                param.detailType = (int) detailType;
            }
            param.type = record.getType();
            // A record without a resource id gives value 0.
            param.value = record.resourceId == null ? 0 : record.resourceId.intValue();
            // Only a downloaded record gets a file path and is enabled; otherwise the path stays
            // "".
            if (record.getDownloadStatus() == 3) {
                param.filePath = record.getUnzipPath();
                param.enabled = true;
            }
        }
        return param;
    }

    /**
     * The "detail_type" of the record's extra JSON, -1 without one.
     */
    private static long detailTypeOf(EffectInfo record) {
        try {
            // A missing key gives -1 through optLong; malformed JSON throws and is caught below.
            return CommonUtil.isEmpty(record.getExtraJson()) ? -1 : new JSONObject(record.getExtraJson()).optLong("detail_type", -1);
        } catch (JSONException e) {
            Logger.e("FilterLoadTask", "bad extra of filter " + record.getId(), e);
            return -1;
        }
    }

    /**
     * A linear scan where the first item with the id wins; null when the group has no items.
     */
    private EffectInfo findInGroup() {
        if (group.getItems() != null) {
            for (EffectInfo item : group.getItems()) {
                // getId is boxed: the null check keeps the unboxing in == from throwing, and the
                // comparison is then by value.
                if (item.getId() != null && item.getId() == filterId) {
                    return item;
                }
            }
        }
        return null;
    }
}
