package com.draletro.beauty.basic.filter.beauty;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.filter.FilterGroupData;
import com.moru.cdfe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauty panel's tab bar: one tab per group it shows (1, then 2), named by the group. A tapped
 * tab is selected and reported by its position with fromSelect true.
 */
public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.TypeHolder> {
    /**
     * Tab order follows this array, not the data's group order. A group missing from the data gets
     * no tab, and the later tabs move up one position.
     */
    private static final long[] GROUP_IDS = {1L, 2L};

    private final Context context;
    private final TypeSelectListener listener;
    private final List<FilterGroup> types = new ArrayList<>();
    private int selected;
    private int cameraRatio;

    public TypeAdapter(Context context, TypeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Ratio 0 (full screen) draws the names in white.
     */
    public void setCameraRatio(int ratio) {
        cameraRatio = ratio;
    }

    public void resetTypes() {
        types.clear();
        // Selection goes back to 0 so it can't point past the emptied list.
        selected = 0;
        notifyDataSetChanged();
    }

    /**
     * Tabs for the data's groups 1 and 2; the first is selected.
     */
    public void setTypes(FilterGroupData data) {
        types.clear();
        // Only the first matching group per id is taken; null groups are skipped.
        for (long groupId : GROUP_IDS) {
            for (FilterGroup group : data.getGroups()) {
                if (group != null && group.groupId == groupId) {
                    types.add(group);
                    break;
                }
            }
        }
        selected = 0;
        notifyDataSetChanged();
    }

    public void selectType(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(context).inflate(R.layout.beauty_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, final int position) {
        // The click listener captures this bound position. It stays right because every change
        // rebinds all rows through notifyDataSetChanged.
        holder.nameView.setText(types.get(position).getDisplayName());
        boolean isSelected = position == selected;
        int color;
        // Full screen (ratio 0) draws white text over the preview; other ratios use the panel
        // colours.
        if (cameraRatio == 0) {
            color = isSelected ? R.color.white : R.color.white_forty_percent;
        } else {
            color = isSelected ? R.color.beauty_type_selected_color : R.color.beauty_type_normal_color;
        }
        holder.nameView.setTextColor(ContextCompat.getColor(context, color));
        holder.nameView.setSelected(isSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(position);
                // Only taps reach the listener; selectType on its own reports nothing.
                listener.onTypeSelected(position, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public interface TypeSelectListener {
        void onTypeSelected(int type, boolean fromSelect);
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        TypeHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_type_name);
        }
    }
}
