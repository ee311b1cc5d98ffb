package com.draletro.beauty.basic.filter.strength;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.draletro.beauty.basic.filter.BaseFilterAdapter;
import com.draletro.beauty.basic.filter.BaseFilterFragment;
import com.draletro.beauty.basic.filter.FilterItem;

import java.util.List;

/**
 * Shows the fixed filters first, then the base adapter's items after them.
 */
public class FilterAdapter extends BaseFilterAdapter {
    private List<FilterItem> filters;
    private BaseFilterFragment.OnFilterClickListener listener;

    public FilterAdapter(final Context context, final BaseFilterFragment.OnFilterClickListener listener, final List<FilterItem> filters){
        super(context, listener);
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type 1 marks one of the first three fixed filter rows.
        if(getItemViewType(position) == 1){
            final FilterItem filter = filters.get(position);
            final long filterId = filter.getId();
            final FilterViewHolder viewHolder = (FilterViewHolder)holder;
            // Name comes from FilterItem's position table, not from the item itself.
            viewHolder.nameText.setText(FilterItem.getNameAt(position));
            // Style mode 0 prefers the alternate icon, falling back to the normal one when it is
            // 0.
            if(styleMode == 0){
                int ic = filter.getAltIconRes();
                if(ic != 0){
                    viewHolder.iconView.setIcon(ic, filter.getIconTint());
                }else {
                    viewHolder.iconView.setIcon(filter.getIconRes(), filter.getIconTint());
                }
            }else {
                viewHolder.iconView.setIcon(filter.getIconRes(), filter.getIconTint());
            }
            // Null check guards the unboxing compare when the tab has no selection.
            if(selectedIds.get(currentTab) != null && selectedIds.get(currentTab) == filterId){
                viewHolder.iconView.setSelected(true);
                viewHolder.selectedMark.setSelected(true);
            }else {
                viewHolder.iconView.setSelected(false);
                viewHolder.selectedMark.setSelected(false);
            }
            viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is stored before notifying, so the rebind marks the clicked item.
                    selectedIds.put(currentTab, filterId);
                    listener.onFilterClick(filter.getId(), position);
                    notifyDataSetChanged();
                }
            });
        }else {
            // Base items are indexed after the fixed filters, so the position is shifted back,
            // e.g. position 5 with 3 filters binds base item 2.
            super.onBindViewHolder(holder, position - (filters != null ? filters.size() : 0));
            FilterViewHolder viewHolder = (FilterViewHolder)holder;
            // Only the last item gets a 10dp right margin; others reset to 0 because views are
            // recycled.
            if(position + 1 == getItemCount()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.getContentView().getLayoutParams();
                layoutParams.rightMargin = ScreenUtils.dpToPx(10);
                viewHolder.getContentView().setLayoutParams(layoutParams);
            }else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)viewHolder.getContentView().getLayoutParams();
                layoutParams.rightMargin = 0;
                viewHolder.getContentView().setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(filters == null || filters.size() == 0){
            return super.getItemViewType(position);
        }
        // Only the first three positions are treated as fixed filters, whatever the list size.
        if(position < 3) {
            return 1;
        }else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + getFilterCount();
    }

    @Override
    public int offsetPosition(int position) {
        // Maps a base adapter position into this adapter by adding the fixed filter count.
        return position + (filters != null ? filters.size() : 0);
    }

    @Override
    public int getFilterCount(){
        return filters != null ? filters.size() : 0;
    }

    @Override
    protected int findPosition(long filterId) {
        if(filters != null){
            int length = filters.size();
            for(int i = 0; i < length; i++){
                if(filters.get(i).getId() == filterId){
                    return i;
                }
            }
        }
        return -1;
    }
}
