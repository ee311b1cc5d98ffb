package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A settings row like TextPreference whose summary is a tip under the title.
 */
public class TipPreference extends TextPreference {

    public TipPreference(Context context, AttributeSet attrs) {
        // The layout and behaviour are TextPreference's, unchanged; only the type differs.
        super(context, attrs);
    }
}
