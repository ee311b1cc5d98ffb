/*
 * FrameLayout that, from KitKat on, zeroes the left, top and right fields of the insets Rect
 * before FrameLayout fits to them, and records the removed values in systemInsets. Only the bottom
 * inset reaches the default handling, and below KitKat nothing changes.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FullScreenFrameLayoutBelowKITKAT extends FrameLayout {
    private int[] systemInsets = new int[4];

    public FullScreenFrameLayoutBelowKITKAT(Context context) {
        super(context);
    }

    public FullScreenFrameLayoutBelowKITKAT(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenFrameLayoutBelowKITKAT(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // The Rect is changed in place, so the caller's object also loses those three insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemInsets[0] = insets.left;
            systemInsets[1] = insets.top;
            systemInsets[2] = insets.right;
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }
}
