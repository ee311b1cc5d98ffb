package com.draletro.beauty.uimodule.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A bottom-bar button: the layout that holds its icon and label and takes the click.
 */
public class CommonLayout extends RelativeLayout {

    /**
     * Layout inflation calls this two-argument constructor, so the button can be declared in XML.
     */
    public CommonLayout(Context context) {
        super(context);
    }

    public CommonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
