package com.draletro.beauty.uimodule.view.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading indicator of a list row or page; its users only show and hide it.
 */
public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the indicator can be declared in a layout file.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
