/*
 * Puts a fixed list of StyleItem filters in front of the rows supplied by FilterAdapter2, so
 * getItemCount is the base count plus that list's size. Positions below the size bind here as view
 * type 1. Later positions are shifted down and bound by the base adapter. A click on a header row
 * records the selection in the inherited mSelectedFilterIds under mFilterGroupId, tells the
 * listener, and rebinds all rows.
 */
package com.draletro.beauty.basic.filter.strength;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.draletro.beauty.basic.filter.FilterAdapter2;
import com.draletro.beauty.basic.filter.SimpleFilterFragment;
import com.draletro.beauty.basic.filter.StyleItem;

import java.util.List;

public class FilterAdapter extends FilterAdapter2 {
    private List<StyleItem> filters;
    private SimpleFilterFragment.ItemListener listener;

    public FilterAdapter(final Context context, final SimpleFilterFragment.ItemListener listener, final List<StyleItem> filters){
        super(context, listener);
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type 1 marks one of the fixed filter rows.
        if(getItemViewType(position) == 1){
            final StyleItem filter = filters.get(position);
            final long filterId = filter.getId();
            final FilterViewHolder viewHolder = (FilterViewHolder)holder;
            // Name comes from StyleItem's position table, not from the item itself.
            viewHolder.mNameView.setText(StyleItem.getNameAt(position));
            // In text color mode 0 the alternate icon is used when its resource id is non-zero;
            // any other mode always uses the regular icon.
            if(mTextColorMode == 0){
                int ic = filter.getAltIconRes();
                if(ic != 0){
                    viewHolder.mIconView.setIcon(ic, filter.getIconTint());
                }else {
                    viewHolder.mIconView.setIcon(filter.getIconRes(), filter.getIconTint());
                }
            }else {
                viewHolder.mIconView.setIcon(filter.getIconRes(), filter.getIconTint());
            }
            // The null check runs first because the map may hold no entry for this group. Only the
            // row whose id equals the stored one is shown as selected.
            if(mSelectedFilterIds.get(mFilterGroupId) != null && mSelectedFilterIds.get(mFilterGroupId) == filterId){
                viewHolder.mIconView.setSelected(true);
                viewHolder.mContentLayout.setSelected(true);
            }else {
                viewHolder.mIconView.setSelected(false);
                viewHolder.mContentLayout.setSelected(false);
            }
            viewHolder.mIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedFilterIds.put(mFilterGroupId, filterId);
                    listener.onItemSelected(filter.getId(), position);
                    // Rebinding every row clears the highlight from the previously selected row.
                    notifyDataSetChanged();
                }
            });
        }else {
            // Base rows are shifted by the header count; with 4 fixed filters, position 6 binds
            // base item 2.
            super.onBindViewHolder(holder, position - (filters != null ? filters.size() : 0));
            FilterViewHolder viewHolder = (FilterViewHolder)holder;
            // Only the last row gets a 10 dp right margin. Every other row is reset to 0, since a
            // recycled view may still carry that margin.
            if(position + 1 == getItemCount()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.getContentLayout().getLayoutParams();
                layoutParams.rightMargin = ScreenUtils.dpToPx(10);
                viewHolder.getContentLayout().setLayoutParams(layoutParams);
            }else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)viewHolder.getContentLayout().getLayoutParams();
                layoutParams.rightMargin = 0;
                viewHolder.getContentLayout().setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no fixed filters every position is a base row, so the type comes from the base
        // adapter unchanged.
        if(filters == null || filters.size() == 0){
            return super.getItemViewType(position);
        }
        // Positions covered by the filter list are treated as fixed filters.
        if(position < filters.size()) {
            return 1;
        }else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + getHeaderCount();
    }

    @Override
    public int getAdjustedPosition(int position) {
        // Reverses the shift in onBindViewHolder: with 4 fixed filters, base item 2 maps to
        // adapter position 6.
        return position + (filters != null ? filters.size() : 0);
    }

    @Override
    public int getHeaderCount(){
        return filters != null ? filters.size() : 0;
    }

    @Override
    protected int findExtraPosition(long filterId) {
        // Returns the index of the first fixed filter with this id, which is also its adapter
        // position. It returns -1 when the list is null or nothing matches.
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
