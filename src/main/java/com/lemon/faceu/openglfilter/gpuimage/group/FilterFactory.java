package com.lemon.faceu.openglfilter.gpuimage.group;

import android.content.res.AssetManager;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.resource.ResourceFilter;

import java.util.Map;

/**
 * Builds a group effect from its config: a switchable group with one ResourceFilter per item of
 * the group named by groupKey, in the config's order.
 */
public class FilterFactory {

    public static FilterGroup create(AssetManager assets, String path, FilterConfig config) {
        ToggleFilterGroup group = new ToggleFilterGroup();
        Map<Integer, FilterConfig.Item> items = config.groupMap.get(config.groupKey);
        if (items != null) {
            for (FilterConfig.Item item : items.values()) {
                group.addFilter(new ResourceFilter(0, item.type, path, item.vertexSrc, item.fragmentSrc, item.extra));
            }
        }
        return group;
    }
}
