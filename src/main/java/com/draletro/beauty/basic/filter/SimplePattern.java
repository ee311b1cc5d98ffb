/*
 * Defines what SimpleFilterFragment hands off. It extends ItemListener and LevelChangeListener, so
 * one object gets both list clicks and bar drags, and it also supplies the selected id, style
 * items, default level and strength store.
 */
package com.draletro.beauty.basic.filter;

import com.lemon.faceu.common.filter.FilterGroup;
import com.draletro.beauty.basic.filter.strength.StrengthCache;
import com.draletro.beauty.filter.FilterSwitcher;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;

import java.util.HashMap;
import java.util.List;

public interface SimplePattern extends SimpleFilterFragment.ItemListener, FaceModeLevelAdjustBar.LevelChangeListener {

    long getSelectedId();

    void applyFilterWithBar(String displayName, int position, FilterGroup selectedItem, FilterSwitcher pattern);

    int getLevelValue(int styleId, String filterId, int strengthLevel);

    int getDefaultLevel();

    /**
     * levelMap maps the selected id to the chosen item id, as groupSelections does in the
     * fragment.
     */
    void applyFilters(FilterGroup[] groups, HashMap<Long, Long> levelMap);

    void setStyleListener(StyleSelectListener styleListener);

    List<StyleItem> getStyleItems();

    StrengthCache getLevelStore();

    void setFilterListener(BaseFilter.FilterListener filterListener);
}
