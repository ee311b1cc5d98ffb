/*
 * Provides the filter tab on top of EffectBaseFragment. Its panel is the group FilterFragment
 * presenter, set up from values stored before the panel is created: the filter id, strength cache,
 * effect listener and simple-mode flag. Its button is the FilterBtnView in its own layout, hidden
 * while the panel is open and shown when it closes. Opening also clears the button's "new" badge,
 * and hide releases the panel.
 */
package com.draletro.beauty.effect;

import android.view.View;

import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.basic.filter.FilterEffectListener;
import com.draletro.beauty.basic.filter.group.Hideable;
import com.draletro.beauty.basic.filter.strength.StrengthCache;
import com.draletro.beauty.filter.FilterSwitcher;
import com.moru.cdfe.R;

public class FilterFragment extends EffectBaseFragment implements Hideable{

    private static final String TAG = FilterFragment.class.getSimpleName();

    private int filterId = -1;
    private StrengthCache filterConfig;
    private FilterBtnView filterBtnView;
    private FilterEffectListener filterEffectListener;
    private com.draletro.beauty.basic.filter.group.FilterFragment filterPresenter;
    private boolean filterFlag;

    @Override
    public BaseFilter createFilterView() {
        // The presenter takes the strength cache only when one was set before creation.
        if (filterConfig != null) {
            filterPresenter = new com.draletro.beauty.basic.filter.group.FilterFragment(filterConfig);
        } else {
            filterPresenter = new com.draletro.beauty.basic.filter.group.FilterFragment();
        }

        // -1 means no id was set, so the presenter keeps its own default selection.
        if (filterId != -1) {
            filterPresenter.setSelectedFilterId(filterId);
        }
        filterPresenter.setFilterEffectListener(filterEffectListener);
        // The presenter gets this tab as its panel, which implements Hideable.
        filterPresenter.setPanel(this);
        filterPresenter.setSimpleMode(filterFlag);
        return filterPresenter;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setFilterConfig(StrengthCache strengthCache) {
        this.filterConfig = strengthCache;
    }

    /**
     * Null until the first panel is created.
     */
    public FilterSwitcher getFilterSwitcher() {
        if (filterPresenter != null) {
            return filterPresenter.getFilterSwitcher();
        }
        return null;
    }

    /**
     * Read only in createFilterView, so a change after the panel exists has no effect on it.
     */
    public void setFilterFlag(boolean flag) {
        this.filterFlag = flag;
    }

    @Override
    public void initView() {
        // The layout must hold a FilterBtnView with this id, or the cast fails.
        filterBtnView = (FilterBtnView) rootView.findViewById(R.id.rl_frag_camera_effect_and_filter_bar);
        filterBtnView.setOnBtnClickListener(filterBtnClickListener);
        filterBtnView.updateSelectedStyle(this.cameraRatio == 0);
        // the tab's button, which the base enables and disables
        tabButton = filterBtnView;
    }

    @Override
    public void onRatioChanged(boolean isDefaultRatio) {
        if (filterBtnView != null) {
            filterBtnView.updateSelectedStyle(isDefaultRatio);
        }
    }

    public FilterBtnView getFilterBtnView() {
        return this.filterBtnView;
    }

    //显示滤镜图标
    @Override
    public void showFilterButton() {
        if (null != filterBtnView) {
            filterBtnView.show();
        }
    }

    @Override
    public void bindFilterView() {
    }

    //隐藏滤镜图标
    private void hideFilterButton() {
        if (null != filterBtnView) {
            filterBtnView.hide();
        }
    }

    @Override
    public void resumeEffects(){
        hideFilterButton();
    }

    @Override
    public void stopEffects(){
        if (null != rootView && rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }
        showFilterButton();
    }

    @Override
    public void showFilterBar() {
        // filterShowing is checked after the call because the base can leave it false, for example
        // while a filter is enabled.
        super.showFilterBar();
        if (filterShowing) {
            filterBtnView.hideNewTip();
        }
    }

    public void setFilterEffectListener(FilterEffectListener filterEffectListener) {
        this.filterEffectListener = filterEffectListener;
    }

    @Override
    public void hide() {
        // Unlike the base hide, this releases the panel instead of closing it; a panel must
        // already exist.
        this.getFilterView().release();
    }
}
