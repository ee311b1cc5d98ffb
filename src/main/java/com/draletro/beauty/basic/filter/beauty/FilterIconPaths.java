package com.draletro.beauty.basic.filter.beauty;

import com.lemon.faceu.common.config.PathConfig;

/**
 * Where the icons of a built-in (local) filter lie: in the filter folder's icon folder, named by
 * the filter id, the selected face with a "_selected" suffix.
 */
public class FilterIconPaths {

    public static String getIconPath(long filterId, boolean selected) {
        // Example: id 7 selected gives filterDir + "/icon/7_selected.png", unselected gives
        // "/icon/7.png".
        return PathConfig.filterDir + "/icon/" + filterId + (selected ? "_selected" : "") + ".png";
    }
}
