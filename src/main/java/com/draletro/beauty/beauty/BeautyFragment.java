package com.draletro.beauty.beauty;

import android.view.View;

import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.basic.filter.beauty.BeautyFilterFragment;
import com.draletro.beauty.effect.EffectBaseFragment;
import com.moru.cdfe.R;

/**
 * Beauty tab. Its button hides while the panel is open (resumeEffects) and reappears when it
 * closes (stopEffects).
 */
public class BeautyFragment extends EffectBaseFragment {

    private BeautyBtnView beautyBtnView;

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
        beautyBtnView = (BeautyBtnView) rootView.findViewById(R.id.rl_frag_camera_beauty_bar);
        beautyBtnView.setOnBtnClickListener(filterBtnClickListener);
        beautyBtnView.updateSelectedStyle(this.cameraRatio == 0);
    }

    @Override
    public void onRatioChanged(boolean isDefaultRatio) {
        if (beautyBtnView != null) {
            beautyBtnView.updateSelectedStyle(isDefaultRatio);
        }
    }

    public BeautyBtnView getBeautyButton() {
        return beautyBtnView;
    }

    @Override
    public void showFilterButton() {
        if (null != beautyBtnView) {
            beautyBtnView.show();
        }
    }

    /**
     * The panel keeps clear of the bar below the preview.
     */
    @Override
    public void bindFilterView() {
        filterView.updateBottomMargin(bottomHeight);
    }

    private void hideBeautyButton() {
        if (null != beautyBtnView) {
            beautyBtnView.hide();
        }
    }

    @Override
    public void resumeEffects() {
        hideBeautyButton();
    }

    @Override
    public void stopEffects() {
        if (null != rootView && rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }
        showFilterButton();
    }

    /**
     * Closes the panel.
     */
    public void hide() {
        hideFilterBar();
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
        if (filterView != null) {
            filterView.refreshFilters();
        }
    }

    /**
     * Whether the low-phone beautify tip is shown.
     */
    public boolean isTipShowing() {
        return rootView != null
                && rootView.findViewById(R.id.tv_low_phone_beautify_tips).getVisibility() == View.VISIBLE;
    }

    public void setEnabledState(boolean enabled) {
        if (null != beautyBtnView) {
            beautyBtnView.setBtnEnabled(enabled);
        }
    }

    /**
     * The button takes clicks again (a later bindButtons of the host sets it as well).
     */
    public void enableAll() {
        if (null != beautyBtnView) {
            beautyBtnView.setBtnClickable(true);
        }
    }

    public void disableAll() {
        if (null != beautyBtnView) {
            beautyBtnView.setBtnClickable(false);
        }
    }
}
