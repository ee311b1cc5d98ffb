/*
 * A FilterAdapter variant that binds its rows with the pure_filter_item layout and reports itself
 * as pure style. Header rows, counts and click handling are inherited unchanged from
 * FilterAdapter.
 */
package com.draletro.beauty.basic.filter.group;

import android.content.Context;

import com.draletro.beauty.basic.filter.SimpleFilterFragment;
import com.draletro.beauty.basic.filter.StyleItem;
import com.draletro.beauty.basic.filter.strength.FilterAdapter;

import java.util.List;

public class PureFilterAdapter extends FilterAdapter {

    public PureFilterAdapter(Context context, SimpleFilterFragment.ItemListener mListener, List<StyleItem> filters) {
        super(context, mListener, filters);
    }

    @Override
    public int getItemLayoutId() {
        return com.moru.cdfe.R.layout.pure_filter_item;
    }

    @Override
    protected boolean isPureStyle() {
        return true;
    }
}
