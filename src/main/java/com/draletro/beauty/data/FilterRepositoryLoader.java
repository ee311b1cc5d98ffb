package com.draletro.beauty.data;

import com.lemon.faceu.common.filter.FilterGroupData;

/**
 * Callback types of FilterRepository's refresh from the filter server.
 */
public class FilterRepositoryLoader {

    /**
     * Both callbacks run on the refresh's worker thread, so a listener that touches views must
     * post to the main thread first.
     */
    public interface LoadCallback {
        /**
         * A fresh copy of the list just stored, or null when the server has nothing newer. Runs
         * on the refresh's worker thread.
         */
        void onSuccess(FilterGroupData data);

        /**
         * The server's ret, or -1 when there was no answer. Runs on the refresh's worker thread.
         */
        void onFailure(int errorCode);
    }
}
