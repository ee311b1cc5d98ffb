package com.common.view.fold.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder of a child row of a FoldAdapter: one of the children the expanded group unfolds to.
 */
public class FoldChildHolder extends RecyclerView.ViewHolder {

    /**
     * Only wraps the row view; FoldAdapter picks this kind for child rows.
     */
    public FoldChildHolder(View itemView) {
        super(itemView);
    }
}
