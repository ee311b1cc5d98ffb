package com.draletro.beauty.beauty;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draletro.beauty.effect.FilterBtnView;
import com.moru.cdfe.R;

/**
 * Beauty button: the filter button with its own label and icons and without the filter's "new"
 * tip (StyleBtnView is it again with the looks label and icons).
 */
public class BeautyBtnView extends FilterBtnView {

    public BeautyBtnView(Context context) {
        this(context, null);
    }

    public BeautyBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ((TextView) findViewById(R.id.tv_switch_face)).setText(getLabelRes());
        getIvFilterTip().setVisibility(GONE);
        // Starts with the full-screen icon until updateSelectedStyle says otherwise.
        getBtnSwitchFilter().setBackgroundResource(getIconRes(true));
    }

    protected int getLabelRes() {
        return R.string.str_beauty;
    }

    /** The white icon for full screen, the black one on the light bars. */
    protected int getIconRes(boolean isFullScreen) {
        return isFullScreen ? R.drawable.ic_choose_beauty : R.drawable.ic_choose_beauty_black;
    }

    @Override
    public void show() {
        super.show();
        // Hidden again after super.show(), whatever that made visible.
        getIvFilterTip().setVisibility(GONE);
    }

    @Override
    public void updateSelectedStyle(boolean isFullScreen) {
        super.updateSelectedStyle(isFullScreen);
        // After super, so this icon wins over the one the filter button sets.
        getBtnSwitchFilter().setBackgroundResource(getIconRes(isFullScreen));
    }
}
