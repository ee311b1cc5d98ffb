package com.draletro.beauty.style;

import android.view.View;

import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.basic.filter.strength.StyleFilterFragment;
import com.draletro.beauty.effect.EffectBaseFragment;
import com.moru.cdfe.R;

/**
 * Style (looks) tab. Its button hides while the panel is open (resumeEffects), when it also tells
 * its StyleStateListener, and reappears when it closes (stopEffects).
 */
public class StyleFragment extends EffectBaseFragment {

    /**
     * The style panel, once created.
     */
    public StyleFilterFragment strengthFilter;
    private StyleBtnView styleBtnView;
    private StyleStateListener styleListener;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_style_button;
    }

    @Override
    public BaseFilter createFilterView() {
        return new StyleFilterFragment();
    }

    @Override
    public StyleFilterFragment getFilterView() {
        return (StyleFilterFragment) filterView;
    }

    public void setStyleListener(StyleStateListener styleListener) {
        this.styleListener = styleListener;
    }

    @Override
    public void initView() {
        styleBtnView = (StyleBtnView) rootView.findViewById(R.id.rl_frag_camera_style_bar);
        styleBtnView.setOnBtnClickListener(filterBtnClickListener);
        styleBtnView.updateSelectedStyle(this.cameraRatio == 0);
    }

    @Override
    public void onRatioChanged(boolean isDefaultRatio) {
        if (styleBtnView != null) {
            styleBtnView.updateSelectedStyle(isDefaultRatio);
        }
    }

    public StyleBtnView getStyleButton() {
        return styleBtnView;
    }

    @Override
    public void showFilterButton() {
        if (null != styleBtnView) {
            styleBtnView.show();
        }
    }

    /**
     * Runs for a new or a restored panel; the panel keeps clear of the bar below the preview.
     */
    @Override
    public void bindFilterView() {
        strengthFilter = getFilterView();
        filterView.updateBottomMargin(bottomHeight);
    }

    private void hideStyleButton() {
        if (null != styleBtnView) {
            styleBtnView.hide();
        }
    }

    @Override
    public void resumeEffects() {
        hideStyleButton();
        if (styleListener != null) {
            styleListener.onHidePanels();
        }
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
     * Whether the low-phone tip is shown.
     */
    public boolean isTipShowing() {
        return rootView != null
                && rootView.findViewById(R.id.tv_low_phone_beautify_tips).getVisibility() == View.VISIBLE;
    }

    public void setEnabledState(boolean enabled) {
        if (null != styleBtnView) {
            styleBtnView.setBtnEnabled(enabled);
        }
    }

    /**
     * The button takes clicks again (a later bindButtons of the host sets it as well).
     */
    public void enableAll() {
        if (null != styleBtnView) {
            styleBtnView.setBtnClickable(true);
        }
    }

    public void disableAll() {
        if (null != styleBtnView) {
            styleBtnView.setBtnClickable(false);
        }
    }
}
