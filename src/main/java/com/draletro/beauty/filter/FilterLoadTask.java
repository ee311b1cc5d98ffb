package com.draletro.beauty.filter;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.task.TaskExecutor;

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
                callback.onLoaded(group.groupId, filterId, load());
            }
        }, "FilterLoadTask");
    }

    /**
     * The record is the one given, else the stored one (which has the download state), else the
     * group's own item.
     */
    private FilterParam load() {
        EffectInfo record = info;
        if (record == null) {
            record = AppContainer.getInstance().getEffectSetDb().findById(filterId);
        }
        if (record == null) {
            record = findInGroup();
        }
        FilterParam param = new FilterParam();
        param.id = filterId;
        param.filePath = "";
        // the album chain places a pick by its group: 1 beauty, 2 reshape, 3 colour, 4xxxx makeup
        param.groupId = group.groupId;
        param.detailType = (int) group.groupId;
        if (record != null) {
            param.type = record.getType();
            param.value = record.resourceId == null ? 0 : record.resourceId.intValue();
            if (record.getDownloadStatus() == 3) {
                param.filePath = record.getUnzipPath();
                param.enabled = true;
            }
        }
        return param;
    }

    private EffectInfo findInGroup() {
        if (group.getItems() != null) {
            for (EffectInfo item : group.getItems()) {
                if (item.getId() != null && item.getId() == filterId) {
                    return item;
                }
            }
        }
        return null;
    }
}
