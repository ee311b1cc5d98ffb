package com.draletro.beauty.basic.filter;

import com.draletro.beauty.basic.filter.group.FilterGroupManager;
import com.draletro.beauty.basic.filter.strength.StrengthCache;
import com.draletro.beauty.basic.filter.strength.StrengthCacheProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter panel's strength source: strengths come from its StrengthCache (the app-wide store
 * by default, or the one the host hands in), the group from FilterGroupManager.
 */
public class FilterDataManager {
    private final StrengthCache strengthCache;

    /**
     * Without a cache from the host, the panel reads the app-wide store through
     * StrengthCacheProxy.
     */
    public FilterDataManager() {
        this(new StrengthCacheProxy());
    }

    public FilterDataManager(StrengthCache strengthCache) {
        this.strengthCache = strengthCache;
    }

    /**
     * The user's filter group: 3 (filters) or 10 (looks).
     */
    public long getCurrentGroupId() {
        return FilterGroupManager.getInstance().getGroupId();
    }

    /**
     * The strength of filter id of the given type, with the cache's current id set to the
     * filter's detail type.
     */
    public int getStrength(int detailType, String id, int type) {
        // Order matters: get reads under the cache's current id, so the detail type is set first.
        strengthCache.setCurrentId(detailType);
        return strengthCache.get(id, type);
    }

    /**
     * The fixed rows shown before the group's filters; the filter panel has none.
     */
    public List<StyleItem> getFixedFilters() {
        // A new list on every call, so a caller may change it without affecting others.
        return new ArrayList<>();
    }
}
