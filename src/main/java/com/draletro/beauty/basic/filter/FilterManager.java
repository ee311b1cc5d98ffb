package com.draletro.beauty.basic.filter;

import android.content.Context;

import com.draletro.beauty.effect.BaseEffectFragment;
import com.draletro.beauty.filter.manager.FilterDataManager;

/**
 * The effect configuration the camera page's tabs share: the camera side that applies their
 * picks, and the filter data they all read, whose loading init can start at once.
 */
public class FilterManager {
    private BaseEffectFragment.FilterListener filterListener;
    private Context context;

    public void setFilterListener(BaseEffectFragment.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * The context is kept either way; filter loading starts here only when preload is true.
     */
    public void init(Context context, boolean preload) {
        this.context = context;
        if (preload) {
            FilterDataManager.getInstance().loadFilters(false);
        }
    }
}
