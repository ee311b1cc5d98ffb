/*
 * FrameLayout that, on KitKat-era devices, removes the left, top and right system-window insets
 * and keeps only the bottom one, so with fitsSystemWindows the frame pads only its bottom. Before
 * Lollipop, fitSystemWindows zeroes those Rect fields in place; on API 20, onApplyWindowInsets
 * passes on a copy that keeps only the bottom inset. The removed values are recorded in
 * systemInsets, and from Lollipop on both methods defer to FrameLayout.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class FullScreenFrameLayout extends FrameLayout {
    private int[] systemInsets = new int[4];

    public FullScreenFrameLayout(Context context) {
        super(context);
    }

    public FullScreenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.fitSystemWindows(insets);
        } else {
            // Below KitKat the insets pass through unchanged.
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

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            insets = super.onApplyWindowInsets(insets);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            systemInsets[0] = insets.getSystemWindowInsetLeft();
            systemInsets[1] = insets.getSystemWindowInsetTop();
            systemInsets[2] = insets.getSystemWindowInsetRight();
            insets = super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
        }
        // Below API 20 the insets are returned as received.
        return insets;
    }
}
