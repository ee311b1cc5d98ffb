package com.draletro.beauty.style;

import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.basic.filter.StyleSelectListener;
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
    private StyleStateListener styleListener;

    public StyleFragment() {
        // a style or looks pick goes to the camera page as its effect
        setFilterListener(new StyleSelectListener() {
            @Override
            public void onStyleSelected(Long styleId) {
                // filterListener is read when a style is picked, not when this listener is made,
                // so it must be set by then.
                filterListener.onFrameTimeChanged(styleId);
            }
        });
    }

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
        // The cast relies on filterView being the StyleFilterFragment that createFilterView made.
        return (StyleFilterFragment) filterView;
    }

    public void setStyleListener(StyleStateListener styleListener) {
        this.styleListener = styleListener;
    }

    @Override
    public void initView() {
        bindTabButton(R.id.rl_frag_camera_style_bar);
    }

    public StyleBtnView getStyleButton() {
        // The cast relies on the view bound in initView being a StyleBtnView.
        return (StyleBtnView) tabButton;
    }

    @Override
    public void showFilterButton() {
        if (null != tabButton) {
            tabButton.show();
        }
    }

    /**
     * Runs for a new or a restored panel; the panel keeps clear of the bar below the preview.
     */
    @Override
    public void bindFilterView() {
        // Refreshed on every bind, so a restored panel replaces the earlier reference.
        strengthFilter = getFilterView();
        filterView.updateBottomMargin(bottomHeight);
    }

    @Override
    public void resumeEffects() {
        // The listener is told only after the base class has handled the open.
        super.resumeEffects();
        if (styleListener != null) {
            styleListener.onHidePanels();
        }
    }
}
