/*
 * Holds the three listener interfaces that FilterDataManager keeps in lists: one gets an applied
 * id, one gets load results and item changes, and one has no methods.
 */
package com.draletro.beauty.filter.manager;

public class FilterCallbacks {

    public interface FilterApplyListener {
        void onApply(long id);
    }

    public interface FilterUpdateListener {
        void onLoadFinished(boolean success);

        void onItemChanged(long groupId, long id);
    }

    public interface FilterStateListener {
    }
}
