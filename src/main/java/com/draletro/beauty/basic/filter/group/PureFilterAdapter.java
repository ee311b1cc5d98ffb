package com.draletro.beauty.basic.filter.group;

import android.content.Context;

import com.draletro.beauty.basic.filter.BaseFilterFragment;
import com.draletro.beauty.basic.filter.FilterItem;
import com.draletro.beauty.basic.filter.strength.FilterAdapter;

import java.util.List;

/**
 * Same behaviour as FilterAdapter but inflates the pure item layout and reports pure style, so
 * shared code can branch on it.
 */
public class PureFilterAdapter extends FilterAdapter {

    public PureFilterAdapter(Context context, BaseFilterFragment.OnFilterClickListener mListener, List<FilterItem> filters) {
        super(context, mListener, filters);
    }

    @Override
    public int getLayoutId() {
        return com.moru.cdfe.R.layout.pure_filter_item;
    }

    @Override
    protected boolean isPureStyle() {
        return true;
    }
}
