/*
 * Shows the style (looks) strength slider with a two-tab radio group that switches between makeup
 * and filter strength. Each strength is stored under a tab key plus the current looks id, for
 * example "Sytle_Makeup" plus 7 gives "Sytle_Makeup7", with 15 used when nothing is stored. The
 * chosen tab is saved under "sys_last_style_slide_type" and sets the slider dot color. The slider
 * is shown when the looks manager reports looks and hidden when the page hides or stops.
 * radioGroup is only assigned in onCreateView, so the methods that read it need the view to exist
 * first.
 */
package com.draletro.beauty.basic.filter.strength;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.storage.PreferenceStore;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.SimpleFilterFragment;
import com.draletro.beauty.basic.filter.SimplePatternImpl;
import com.moru.cdfe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleFilterFragment extends SimpleFilterFragment {

    private RadioGroup radioGroup;
    com.draletro.beauty.looks.LooksManager looksManager;
    /**
     * Resolved from the saved tab in applyLastSlideColor, then reapplied whenever applyFilter or
     * applyFaceModel reconfigures the slider.
     */
    private int circleDotColor;
    /**
     * Suffix of every strength key, set by applyFilter and applyFaceModel; while it is still -1
     * the tab listener leaves the slider value unchanged.
     */
    private long currentLooksId = -1;

    public StyleFilterFragment() {
        super();
        // simplePattern is set here, before any view exists, because the tab listener and
        // applyFilter read its level store.
        simplePattern = new SimplePatternImpl(this);
        looksManager = com.draletro.beauty.looks.LooksManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = super.onCreateView(inflater, container, savedInstanceState);
        // Scrolls the list to the item of type 10 when findPositionByType finds one; -1 means it
        // is absent.
        int realIndex = findPositionByType(10L);
        if (realIndex != -1) {
            scrollToPosition(realIndex);
        }
        radioGroup = (RadioGroup) inflate.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Filter filter = simplePattern.getLevelStore().getTarget();
                // The filter is retargeted only when the store's target is a PiFilter and its
                // current id equals 15.
                boolean flag = 15L == simplePattern.getLevelStore().getCurrentId();
                // Analytics is sent on every tab change, before any filter or slider update.
                reportLooksClick(checkedId);
                if (filter instanceof PiFilter && flag) {
                    String key = checkedId == R.id.radio_beauty ? "Sytle_Makeup" : "Sytle_Filter";
                    ((PiFilter) filter).setKey(key);
                    // Strength is read under the new tab key plus currentLooksId; with looks id 3
                    // on the makeup tab that is "Sytle_Makeup3", defaulting to 15.
                    filter.setStrength(simplePattern.getLevelStore().get(key + currentLooksId, 15));
                    Logger.i("PiFilter", key);
                }
                boolean isBeauty = R.id.radio_beauty == checkedId;
                // Inside the callback the checked id is already the new tab, so getStyleKey builds
                // the key for the tab just picked.
                String styleKey = getStyleKey();
                if (currentLooksId != -1 && levelAdjustBar != null) {
                    int strength = simplePattern.getLevelStore().get(styleKey, 15);
                    levelAdjustBar.setFaceModelLevel(strength);
                }
                PreferenceStore keyValueStore = AppContainer.getInstance().getKeyValueStore();
                // 1 表示美颜页签，0 表示滤镜页签
                keyValueStore.setInt("sys_last_style_slide_type", isBeauty ? 1 : 0);
                keyValueStore.flush();
                // Reads the flushed value straight back from the same store, so the dot color
                // follows the new tab.
                applyLastSlideColor(keyValueStore);
            }
        });
        return inflate;
    }

    /**
     * Loads both tab strengths for looksId into the filter: the unchecked tab's key first, then
     * the checked tab's key, which becomes the active key and strength. With the beauty tab
     * checked and looksId 3, "Sytle_Filter3" is set, then "Sytle_Makeup3" is set and made active.
     * Needs radioGroup, so the view must be created.
     */
    public void applyFilterStyle(PiFilter filter, long looksId) {
        boolean isBeauty = radioGroup.getCheckedRadioButtonId() == R.id.radio_beauty;
        String key = isBeauty ? "Sytle_Filter" : "Sytle_Makeup";
        String key2 = isBeauty ? "Sytle_Makeup" : "Sytle_Filter";
        com.lemon.faceu.common.strength.StrengthManager store = com.lemon.faceu.common.strength.StrengthManager.getInstance();
        filter.setKeyStrength(key, store.get(key + looksId, 15));
        int strength = store.get(key2 + looksId, 15);
        filter.setKeyStrength(key2, strength);
        filter.setKey(key2);
        filter.setStrength(strength);
    }

    /**
     * Display name comes from a string resource for the two fixed ids, otherwise from the effect
     * database. Nothing is reported when the name is null or empty, for example for an id unknown
     * to the database. The event name depends on whether the beauty tab was clicked.
     */
    private void reportLooksClick(int radioId) {
        long looksId = looksManager.getCurrentLooksId();
        EffectInfo looks = AppContainer.getInstance().getEffectResDb().queryEffect(looksId);
        String name = null;
        if (looksId == 500001L) {
            name = getString(R.string.str_style_charisma);
        } else if (looksId == 500002L) {
            name = getString(R.string.str_style_vtality);
        } else if (looks != null) {
            name = looks.getDisplayName();
        }
        if (!TextUtils.isEmpty(name)) {
            Map<String, String> extras = new HashMap<>(2);
            extras.put("looks_id", String.valueOf(looksId));
            extras.put("looks", name);
            if (radioId == R.id.radio_beauty) {
                com.draletro.beauty.report.analytics.Analytics.getInstance().reportEvent("click_looks_repair_button", extras);
            } else {
                com.draletro.beauty.report.analytics.Analytics.getInstance().reportEvent("click_looks_filter_button", extras);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        PreferenceStore keyValueStore = AppContainer.getInstance().getKeyValueStore();
        applyLastSlideColor(keyValueStore);
    }

    /**
     * Type 0, also the default when nothing is saved, picks filter_color; any other value picks
     * app_color. radioGroup and levelAdjustBar must both be non-null here.
     */
    private void applyLastSlideColor(PreferenceStore keyValueStore) {
        int type = keyValueStore.getInt("sys_last_style_slide_type", 0);
        circleDotColor = ContextCompat.getColor(radioGroup.getContext(), type == 0 ? R.color.filter_color : R.color.app_color);
        levelAdjustBar.setCircleDotColor(circleDotColor);
    }

    public String getStyleKey() {
        // For example, on the filter tab with currentLooksId 12 this returns "Sytle_Filter12".
        return getStyleTypeKey() + currentLooksId;
    }

    @Override
    public void updateBottomMargin(int margin) {
        if (adjustBarContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adjustBarContainer.getLayoutParams();
            // A margin at or under the bottom bar height leaves a fixed 6dp; above it only the
            // excess is added, so with a bar height of 100 and a margin of 150 the result is 50
            // plus 6dp.
            if (margin <= getBottomBarHeight()) {
                layoutParams.bottomMargin = ScreenUtils.dpToPx(6);
            } else {
                layoutParams.bottomMargin = margin - getBottomBarHeight() + ScreenUtils.dpToPx(6);
            }
            adjustBarContainer.setLayoutParams(layoutParams);
        }
        // Stored even when the container is not yet inflated.
        this.adjustMargin = margin;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_style_filter;
    }

    // 拿到数据进行显示
    @Override
    public void onDataReady() {
        super.onDataReady();
        // The slider appears only when looks are available; otherwise it keeps whatever visibility
        // it had.
        if (hasLooks()) {
            showSlider();
        }
    }

    // 隐藏
    @Override
    public void onHide() {
        super.onHide();
        if (adjustBarContainer != null) {
            adjustBarContainer.setVisibility(View.GONE);
        }
    }

    // 页面停止时隐藏
    @Override
    public void onPageStopped() {
        super.onPageStopped();
        if (adjustBarContainer != null) {
            adjustBarContainer.setVisibility(View.GONE);
        }
    }

    // 获得当前页签对应的键前缀
    private String getStyleTypeKey() {
        // Same mapping the tab listener uses: beauty tab gives the makeup prefix, any other
        // checked id gives the filter prefix.
        return radioGroup.getCheckedRadioButtonId() == R.id.radio_beauty ? "Sytle_Makeup" : "Sytle_Filter";
    }

    /**
     * 判断风格包是否可用
     */
    private boolean hasLooks() {
        return looksManager.hasLooks();
    }

    @Override
    protected void applyFilter(int index, long id, FilterParam adjustType, EffectInfo adjustResource, boolean needIntensityAndHightlighted) {
        super.applyFilter(index, id, adjustType, adjustResource, needIntensityAndHightlighted);
        try {
            if (levelAdjustBar != null) {
                // adjustResource must be non-null; malformed extra JSON is caught below and leaves
                // currentLooksId at its previous value, because the id is assigned only after
                // parsing. A missing "detail_type" becomes -1.
                JSONObject config = new JSONObject(adjustResource.getExtraJson());
                int detailType = config.optInt("detail_type", -1);
                currentLooksId = adjustType.id;
                String styleKey = getStyleTypeKey() + currentLooksId;
                // The level is looked up from detail type, the tab key plus the new looks id, and
                // the adjust type.
                int selectedFilter = simplePattern.getLevelValue(detailType, styleKey, adjustType.type);
                levelAdjustBar.setFaceModelLevel(selectedFilter);
                levelAdjustBar.showWithFade();
                adjustBarContainer.setVisibility(View.VISIBLE);
                radioGroup.animate().alpha(1).setDuration(200).start();
                if (levelAdjustBar != null) {
                    levelAdjustBar.setCircleDotColor(circleDotColor);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void applyFaceModel(long edgeLooksId, int edgeLooksDetailType){
        // Detail type 0 fades the tabs out and hides the bar; any other type fades them in and
        // shows the slider.
        radioGroup.animate().alpha((edgeLooksDetailType == 0) ? 0 : 1).setDuration(200).start();
        currentLooksId = edgeLooksId;
        com.lemon.faceu.common.strength.StrengthManager store = com.lemon.faceu.common.strength.StrengthManager.getInstance();
        // StrengthManager's current id is set to 15 before the stored value for the current tab
        // key is read.
        store.setCurrentId(15L);
        int value = store.get( getStyleKey(), 15);
        // The marker on the bar uses the default strength keyed by the bare looks id, while the
        // slider position uses the stored tab-specific value.
        levelAdjustBar.setShowFlagAndValue(true, store.getDefaultStrength(String.valueOf(edgeLooksId), 15));
        levelAdjustBar.setFaceModelLevel(value);

        if (edgeLooksDetailType == 0) {
            adjustBarContainer.setVisibility(View.GONE);
            levelAdjustBar.setTextVisible(View.GONE);
        } else {
            if (levelAdjustBar != null) {
                levelAdjustBar.setCircleDotColor(circleDotColor);
            }
            showSlider();
        }

    }

    @Override
    protected void init() {
        super.init();
        // Same looks check as onDataReady, so the slider shows whichever of the two runs first
        // once looks exist.
        if (hasLooks()) {
            showSlider();
        }
    }

    private void showSlider() {
        // Does nothing until the bar, the tabs and their container all exist.
        if (levelAdjustBar == null || radioGroup == null || adjustBarContainer == null) {
            return;
        }
        radioGroup.animate().alpha(1).setDuration(200).start();
        adjustBarContainer.setVisibility(View.VISIBLE);
        levelAdjustBar.showWithFade();
        if (looksManager != null) {
            long edgeId = looksManager.getCurrentLooksId();
            // Uses the looks manager's current id rather than currentLooksId, with 15 as both
            // detail type and adjust type.
            int strength = simplePattern.getLevelValue(15, getStyleTypeKey() + String.valueOf(edgeId), 15);
            levelAdjustBar.setFaceModelLevel(strength);
        }
    }

    /**
     * 恢复显示
     */
    @Override
    public void onPageResumed() {
        // Re-shows the bar only when looks exist; radioGroup and adjustBarContainer are assumed
        // ready whenever levelAdjustBar is.
        if (hasLooks() && levelAdjustBar != null) {
            levelAdjustBar.showWithFade();
            radioGroup.animate().alpha(1).setDuration(200).start();
            adjustBarContainer.setVisibility(View.VISIBLE);
        }
    }
}
