package com.draletro.beauty.beauty;

import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.basic.filter.beauty.BeautyFilterFragment;
import com.draletro.beauty.effect.EffectBaseFragment;
import com.moru.cdfe.R;

/**
 * Beauty tab. Its button hides while the panel is open (resumeEffects) and reappears when it
 * closes (stopEffects). A face-shape level of its panel goes to the camera page's deform values.
 */
public class BeautyFragment extends EffectBaseFragment implements BeautyFilterFragment.OnLevelAdjustListener {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_beauty_button;
    }

    @Override
    public BaseFilter createFilterView() {
        return new BeautyFilterFragment();
    }

    @Override
    public void initView() {
        bindTabButton(R.id.rl_frag_camera_beauty_bar);
    }

    public BeautyBtnView getBeautyButton() {
        // Holds only while the view bound in initView is a BeautyBtnView; anything else throws
        // ClassCastException here.
        return (BeautyBtnView) tabButton;
    }

    @Override
    public void showFilterButton() {
        if (null != tabButton) {
            tabButton.show();
        }
    }

    /**
     * The panel keeps clear of the bar below the preview.
     */
    @Override
    public void bindFilterView() {
        filterView.updateBottomMargin(bottomHeight);
        ((BeautyFilterFragment) filterView).setAdjustListener(this);
    }

    @Override
    public void onLevelChanged(long filterGroupId, int faceFeatureId, int ratio) {
        // filterListener must be set before the panel can change a level.
        filterListener.onFilterUpdate(filterGroupId, faceFeatureId, ratio);
    }

    @Override
    public void onReset(long filterGroupId) {
        filterListener.onFrameStart(filterGroupId);
    }

    /**
     * Closes the panel at once, as when another panel is opened from a link.
     */
    public void clear() {
        hideFilterBar();
    }

    /**
     * Shows the beauty items again, e.g. after their levels changed elsewhere.
     */
    public void refreshBeauty() {
        // Null until the panel has been created; there is nothing to refresh then.
        if (filterView != null) {
            filterView.refreshFilters();
        }
    }
}
