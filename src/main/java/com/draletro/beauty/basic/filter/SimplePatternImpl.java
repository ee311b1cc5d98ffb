/*
 * Implements the pattern with three fixed style items, a fixed selected id of 10 and a default
 * level of 70. A style pick, made through onItemSelected or applyFilters, notifies the style
 * listener, saves the id under "user_style_select_id" and posts an OriginalStyleEvent that is true
 * unless the id is 5000000. onItemSelected and onFilterSelected also report analytics, switch
 * FilterGroupManager to its alternate group and ask the filter listener to apply the style. Bar
 * levels go to a StrengthCacheProxy: applied live while dragging and saved on release under the
 * data provider's style key.
 */
package com.draletro.beauty.basic.filter;

import android.content.Context;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.OriginalStyleEvent;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.event.EventBus;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;
import com.draletro.beauty.basic.filter.group.FilterGroupManager;
import com.draletro.beauty.basic.filter.strength.StrengthCache;
import com.draletro.beauty.basic.filter.strength.StrengthCacheProxy;
import com.draletro.beauty.basic.filter.strength.StyleFilterFragment;
import com.draletro.beauty.filter.FilterSwitcher;
import com.moru.cdfe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimplePatternImpl implements SimplePattern {

    /**
     * Created once in the constructor and also handed to the fragment through getLevelStore, so
     * both sides read and write the same store.
     */
    private StrengthCache levelStore;
    /**
     * Used only for its style key when a level is saved on touch end.
     */
    private StyleFilterFragment dataProvider;
    private StyleSelectListener styleListener;
    private BaseFilter.FilterListener filterListener;

    public SimplePatternImpl(StyleFilterFragment dataProvider) {
        this.dataProvider = dataProvider;
        this.levelStore = new StrengthCacheProxy();
    }

    @Override
    public void setFilterListener(BaseFilter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public long getSelectedId() {
        // A constant 10, used as the groupSelections key and as the only group id the fragment
        // returns.
        return 10L;
    }

    @Override
    public void applyFilterWithBar(String displayName, int position, FilterGroup selectedItem, FilterSwitcher pattern) {

    }

    @Override
    public int getLevelValue(int styleId, String filterId, int strengthLevel) {
        // Points the store at styleId, attaches the type-15 filter when the listener has one, then
        // reads the level for filterId with strengthLevel as the fallback; filterListener must
        // already be set.
        levelStore.setCurrentId(styleId);
        Filter filter = filterListener.getFilterByType(15);
        if (filter != null) {
            levelStore.setTarget(filter);
        }
        return levelStore.get(filterId, strengthLevel);
    }

    @Override
    public int getDefaultLevel() {
        return 70;
    }

    @Override
    public void applyFilters(FilterGroup[] groups, HashMap<Long, Long> levelMap) {
        // Nothing happens unless the map holds an entry under the selected id 10.
        Long styleId = levelMap.get(getSelectedId());
        if (styleId == null) {
            return;
        }
        if (styleListener != null) {
            styleListener.onStyleSelected(styleId);
        }
        AppContainer.getInstance().getKeyValueStore().setString("user_style_select_id", String.valueOf(styleId));
        // The event flag is false only for 5000000, the id of the first style item.
        OriginalStyleEvent originalStyleEvent = new OriginalStyleEvent(styleId != 5000000L);
        EventBus.getInstance().post(originalStyleEvent);
    }

    @Override
    public void setStyleListener(StyleSelectListener styleListener) {
        // Null is ignored, so a null call keeps the earlier listener.
        if(styleListener != null){
            this.styleListener = styleListener;
        }
    }

    @Override
    public List<StyleItem> getStyleItems() {
        // Only the first item gets the extra full-mode drawable. List order matches getLevelName,
        // so position 0 is the 5000000 item.
        List<StyleItem> items = new ArrayList<>(3);
        items.add(new StyleItem(R.drawable.ic_style_origin_sel, R.drawable.ic_style_origin_n, R.drawable.ic_style_origin_full_n, 5000000L));
        items.add(new StyleItem(R.drawable.ic_style_zhigan_sel, R.drawable.ic_style_zhigan_n, 500001L));
        items.add(new StyleItem(R.drawable.ic_style_yuanqi_sel, R.drawable.ic_style_yuanqi_n, 500002L));
        return items;
    }

    @Override
    public StrengthCache getLevelStore() {
        return levelStore;
    }

    @Override
    public void onFilterSelected(int position, long styleId, FilterParam effect, EffectInfo childItem) {
        FilterGroupManager.getInstance().setAlternateGroup();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("looks", childItem.getDisplayName());
        properties.put("looks_id", childItem.getId() + "");
        // The analytics event carries the picked item's display name and id.
        Analytics.report("click_special_effect_looks", properties, new EventListener[]{EventListener.TOUTIAO});
        if (filterListener != null) {
            // Passes false, unlike onItemSelected, which passes true for position 0.
            filterListener.applyStyle(childItem.getId(), false);
        }
    }

    @Override
    public void onFilterReselected(int position) {

    }

    @Override
    public void onFilterClicked(EffectInfo filterItem) {

    }

    @Override
    public void onLevelChanged(int newLevel) {
        // Applies each drag step live without saving it; saving happens only in onTouchEnd.
        levelStore.applyStrength(newLevel);
    }

    @Override
    public void onTouchEnd(int newLevel) {
        // Stores the released level under the data provider's current style key.
        levelStore.saveStrength(dataProvider.getStyleKey(), newLevel);
    }

    @Override
    public void onEventHandled() {

    }

    @Override
    public void onItemSelected(long styleId, int position) {
        HashMap<String, String> properties = new HashMap<>();
        // The analytics name comes from the position, not the id.
        String lookName = getLevelName(position);
        properties.put("looks", lookName);
        properties.put("looks_id", styleId + "");
        Analytics.report("click_special_effect_looks", properties, new EventListener[]{EventListener.TOUTIAO});

        FilterGroupManager.getInstance().setAlternateGroup();
        if (styleListener != null) {
            styleListener.onStyleSelected(styleId);
        }
        AppContainer.getInstance().getKeyValueStore().setString("user_style_select_id", String.valueOf(styleId));
        OriginalStyleEvent originalStyleEvent = new OriginalStyleEvent(styleId != 5000000L);
        EventBus.getInstance().post(originalStyleEvent);
        if (filterListener != null) {
            // The flag is true only for the first item, position 0.
            filterListener.applyStyle(styleId, position == 0);
        }
    }

    /**
     * Position 0 gives the origin name and 1 the first local name; every other value, negative
     * ones included, gives the second local name.
     */
    private String getLevelName(int position) {
        Context context =  AppContainer.getInstance().getContext();
        if(position == 0) {
            return context.getString(R.string.stats_style_origin);
        }else if(position == 1) {
            return context.getString(R.string.stats_style_local_one);
        }
        return context.getString(R.string.stats_style_local_two);
    }
}
