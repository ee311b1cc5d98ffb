package com.draletro.beauty.style;

import android.content.Context;
import android.util.AttributeSet;

import com.draletro.beauty.beauty.BeautyBtnView;
import com.moru.cdfe.R;

/**
 * Style (looks) button: the beauty button with its own label and icons.
 */
public class StyleBtnView extends BeautyBtnView {

    public StyleBtnView(Context context) {
        super(context);
    }

    public StyleBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLabelRes() {
        // This label replaces the beauty button's.
        return R.string.str_style;
    }

    @Override
    protected int getIconRes(boolean isFullScreen) {
        // The plain icon when full screen, the black one otherwise.
        return isFullScreen ? R.drawable.ic_choose_style : R.drawable.ic_choose_style_black;
    }
}
