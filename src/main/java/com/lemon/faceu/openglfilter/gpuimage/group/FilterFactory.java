package com.lemon.faceu.openglfilter.gpuimage.group;

import android.content.res.AssetManager;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.makeup.DynamicResMakeUpFilter;
import com.lemon.faceu.openglfilter.gpuimage.makeup.MakeupConfig;
import com.lemon.faceu.openglfilter.gpuimage.makeup.ResourceMakeupFilter;
import com.lemon.faceu.openglfilter.gpuimage.resource.ResourceFilter;

import java.util.Map;

/**
 * Builds a group effect from its config: a switchable group with one filter per item of the group
 * named by groupKey, in the config's order: the makeup filter an item's type names (an animated
 * one for a frame range), else a ResourceFilter.
 */
public class FilterFactory {

    public static FilterGroup create(AssetManager assets, String path, FilterConfig config) {
        // A toggle group, so the whole effect can be switched off at once.
        ToggleFilterGroup group = new ToggleFilterGroup();
        // An unset or unknown groupKey gives null here, and the group is returned empty.
        Map<Integer, FilterConfig.Item> items = config.groupMap.get(config.groupKey);
        if (items != null) {
            for (FilterConfig.Item item : items.values()) {
                if (item.makeup == null) {
                    group.addFilter(new ResourceFilter(0, item.type, path, item.vertexSrc, item.fragmentSrc, item.extra));
                } else if (item.makeup.regionConfig instanceof MakeupConfig.RangeRegionConfig) {
                    group.addFilter(new DynamicResMakeUpFilter(path, item.makeup));
                } else {
                    group.addFilter(new ResourceMakeupFilter(path, item.makeup));
                }
            }
        }
        return group;
    }
}
