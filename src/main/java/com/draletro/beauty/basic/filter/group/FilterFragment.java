/*
 * Drives a filter list on top of BaseFilterFragment, with the data manager's fixed filters shown
 * as header rows. The filter switcher reports each applied effect to effectListener. That listener
 * posts to uiHandler, logs the looks-switch event, then runs handleEffectApplied to update the
 * face model bar and the indicator. Strength levels come from the fragment's FilterDataManager
 * while the root view is visible, and from the global StrengthManager otherwise. Slides move to
 * the neighbouring filter through PageNavigator.
 */
package com.draletro.beauty.basic.filter.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.lemon.faceu.common.strength.StrengthManager;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.draletro.beauty.basic.filter.BaseFilterFragment;
import com.draletro.beauty.basic.filter.FilterDataManager;
import com.draletro.beauty.basic.filter.FilterEffectListener;
import com.draletro.beauty.basic.filter.FilterPanel;
import com.draletro.beauty.basic.filter.strength.FilterAdapter;
import com.draletro.beauty.basic.filter.strength.StrengthCache;
import com.draletro.beauty.filter.FilterSwitcher;
import com.draletro.beauty.navigation.PageNavigator;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.uimodule.view.FilterIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterFragment extends BaseFilterFragment {
    /**
     * Used only to tell whether the board is folded or unfolded when the looks-switch event is
     * logged; null is logged as folded.
     */
    private FilterPanel hostPanel;
    private FilterEffectListener filterEffectListener;

    @Override
    public void setupFilterSwitcher() {
        // The base setup runs first so filterSwitcher exists. Selecting by id applies only to
        // id-based sync; in position-based sync the selection is applied from onResume instead.
        super.setupFilterSwitcher();
        if (getSelectedFilterId(3) != -1 && !syncByPosition) {
            filterSwitcher.selectFilter(getSelectedFilterId(3));
        }
        filterSwitcher.setChangeListener(effectListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // No first child means the list has no rows yet, so the scroll is posted to run later on
        // uiHandler instead of now.
        if (filterListView != null && filterListView.getChildAt(0) == null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    int postion = getSelectedPosition(3);
                    if (postion != -1) {
                        scrollToFilter(postion);
                        // In position-based sync the switcher follows the list position, so the
                        // filter at that row is applied as well as scrolled to.
                        if (syncByPosition) {
                            filterSwitcher.applyFilterAt(postion);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void restoreSelection() {
        // Unlike onResume, this only scrolls back to the selected row and never reapplies the
        // filter.
        int playeSelectedPos = getSelectedPosition(3);
        if(playeSelectedPos != -1) {
            scrollToFilter(playeSelectedPos);
        }
    }

    public FilterFragment() {
        super();
        filterDataManager = new FilterDataManager();
    }

    public FilterFragment(StrengthCache strengthCache) {
        super();
        filterDataManager = new FilterDataManager(strengthCache);
    }

    /**
     * 通过滑动切换到下一个滤镜
     */
    public void switchToNextFilterBySlide() {
        // The event is reported before the null check, so a slide is counted even when there is no
        // switcher and nothing changes.
        Analytics.report("switch_filter_with_slide", com.draletro.beauty.report.analytics.EventListener.TOUTIAO);
        if (filterSwitcher != null) {
            long nextId = filterSwitcher.getNextFilterId();
            PageNavigator.navigateTo(nextId, FilterSwitchEvent.DIRECTION_NEXT);
            if (filterIndicator != null) {
                filterIndicator.showFilter(nextId);
            } else {
                // The indicator is created on the first slide that finds it missing, then shown
                // with the new id.
                initSelectedFilter();
                filterIndicator.showFilter(nextId);
            }
        }
    }

    /**
     * 通过滑动切换到上一个滤镜
     */
    public void switchToPrevFilterBySlide() {
        Analytics.report("switch_filter_with_slide", com.draletro.beauty.report.analytics.EventListener.TOUTIAO);
        if (filterSwitcher != null) {
            long prevId = filterSwitcher.getPreviousFilterId();
            PageNavigator.navigateTo(prevId, FilterSwitchEvent.DIRECTION_PRE);
            if (filterIndicator != null) {
                filterIndicator.showFilter(prevId);

            } else {
                initSelectedFilter();
                filterIndicator.showFilter(prevId);
            }
        }
    }

    /**
     * Creates the indicator inside indicatorContainer and points currentGroup at the group whose
     * groupId equals the data manager's current group id; if none matches, currentGroup keeps its
     * old value.
     */
    private void initSelectedFilter() {
        filterIndicator = new FilterIndicator(indicatorContainer);
        if (filterGroups.length > 0 && filterGroups[0] != null) {
            for (int i = 0; i < filterGroups.length; i++) {
                if (filterGroups[i].groupId == filterDataManager.getCurrentGroupId()) {
                    currentGroup = filterGroups[i];
                    break;
                }
            }
        }
    }

    @Override
    protected void handleEffectApplied(int effectId, long strengthId, FilterParam effectPath, EffectInfo effectInfo, boolean isFinding) {
        if (null != faceModelBar) {
            // Effect id 0 turns the bar off instead of setting a level.
            if (0 == effectId) {
                faceModelBar.disableFaceModel();
            } else {
                int optInt;
                try {
                    // detail_type from the effect's extra JSON selects the strength in the data
                    // manager, and a missing key gives -1. Malformed JSON jumps to the catch,
                    // which skips both the level and the indicator.
                    optInt = new JSONObject(effectInfo.getExtraJson()).optInt("detail_type", -1);
                    int faceModelLevel;
                    // The hidden-panel branch reads StrengthManager, which ignores detail_type.
                    if (isPanelVisible()) {
                        faceModelLevel = filterDataManager.getStrength(optInt, String.valueOf(effectPath.id), effectPath.type);
                    } else {
                        faceModelLevel = StrengthManager.getInstance().get(String.valueOf(effectPath.id), effectPath.type);
                    }
                    faceModelBar.setFaceModelLevel(faceModelLevel);
                    filterIndicator.showFilter(effectPath.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs last on every path, including effect id 0, no face model bar, and a JSON failure.
        super.handleEffectApplied(effectId, strengthId, effectPath, effectInfo, isFinding);
    }

    @Override
    protected FilterAdapter createAdapter() {
        return new PureFilterAdapter(getContext(), filterClickListener, filterDataManager.getFixedFilters());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy must unregister this same listener object under the same event name.
        EventBus.getInstance().register("OriginalStyleEvent", styleEventListener);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister("OriginalStyleEvent", styleEventListener);
        super.onDestroy();
    }

    /**
     * Rebinds every adapter row whenever an OriginalStyleEvent arrives, and returns false for
     * every event.
     */
    private EventListener styleEventListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            (filterAdapter).notifyDataSetChanged();
            return false;
        }
    };

    @Override
    protected void updateFaceModel() {
        // Without a bar this returns at once; otherwise the bar is enabled even when
        // groupSelections is null and no level is set.
        if (null == faceModelBar) {
            return;
        }

        faceModelBar.enableFaceModel();
        if (null != groupSelections) {
            // Reads the strength of the selection stored under key 3, using detail type 5 and type
            // 5.
            long faceFilterId = groupSelections.get(3L);
            int beautyFaceValue;
            if (isPanelVisible()) {
                beautyFaceValue = filterDataManager.getStrength(5, String.valueOf(faceFilterId), 5);
            } else {
                beautyFaceValue = StrengthManager.getInstance().get(String.valueOf(faceFilterId), 5);
            }
            faceModelBar.setFaceModelLevel(beautyFaceValue);
        }
    }

    public FilterSwitcher getFilterSwitcher() {
        return filterSwitcher;
    }

    /**
     * Each change is posted to uiHandler, so the analytics report, handleEffectApplied and the bar
     * override run later on that handler's thread rather than inside the switcher's call.
     */
    FilterSwitcher.FilterChangeListener effectListener = new FilterSwitcher.FilterChangeListener() {
        @Override
        public void onFilterChanged(final int effectId, final long strengthId, final FilterParam effectPath, final EffectInfo effectInfo,final boolean isFinding) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (FilterGroupManager.getInstance().isLooksSwitchEnabled()) {
                        // Reports unfold only when a host panel is set and unfolded; a folded
                        // panel or no panel both report fold.
                        String logBoardStatus = hostPanel != null
                                ? hostPanel.isUnfolded() ? "unfold" : "fold"
                                : "fold";
                        Analytics.reportParam("use_looks_switch_filter", "board", logBoardStatus, com.draletro.beauty.report.analytics.EventListener.TOUTIAO);
                    }
                    FilterFragment.this.handleEffectApplied(effectId, strengthId, effectPath, effectInfo, isFinding);

                    // For strength id 3 with a positive effect id, this overwrites the level set
                    // by handleEffectApplied with StrengthManager's value, even while the panel is
                    // visible.
                    if (strengthId == 3 && FilterFragment.this.faceModelBar != null && effectId > 0) {
                        int level = StrengthManager.getInstance().get(String.valueOf(effectPath.id), effectPath.type);
                        FilterFragment.this.faceModelBar.setFaceModelLevel(level);
                    }
                }
            });
        }
    };


    public void setHostPanel(FilterPanel panel) {
        hostPanel = panel;
    }

    public void setFilterEffectListener(FilterEffectListener filterEffectListener) {
        this.filterEffectListener = filterEffectListener;
    }

    private boolean isPanelVisible() {
        // A missing root view counts as hidden, which sends strength lookups to StrengthManager.
        return (rootView != null) && (rootView.getVisibility() == View.VISIBLE);
    }
}
