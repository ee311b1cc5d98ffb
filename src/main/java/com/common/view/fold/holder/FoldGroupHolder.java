package com.common.view.fold.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder of a group row of a FoldAdapter.
 */
public class FoldGroupHolder extends RecyclerView.ViewHolder {

    /**
     * Only wraps the row view; FoldAdapter picks this kind for group rows.
     */
    public FoldGroupHolder(View itemView) {
        super(itemView);
    }
}
