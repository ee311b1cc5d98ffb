package com.common.view.fold;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.common.view.fold.holder.FoldChildHolder;
import com.common.view.fold.holder.FoldGroupHolder;
import com.draletro.beauty.basic.filter.beauty.data.GroupFilterItem;
import com.lemon.faceu.common.filter.BaseFilterItem;

import java.util.Collections;
import java.util.List;

/**
 * A list of foldable groups. Every group is a row; the children of the one expanded group follow
 * it as rows of their own. Subclasses create and bind the two kinds of row.
 */
public abstract class FoldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType; the subclass create hooks receive the same value.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;
    // setExpandState value: the group next bound as selected is expanded
    private static final int EXPAND_SELECTED = 2;

    private List<? extends BaseFilterItem> groups = Collections.emptyList();
    /**
     * Only expandGroup sets this, and it needs expandable; setExpandable(false) clears it. So it
     * stays null while the adapter is not expandable.
     */
    private BaseFilterItem expandedGroup;
    private boolean expandable;
    private int expandState;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract FoldGroupHolder onCreateGroupHolder(ViewGroup parent, int viewType);

    public abstract FoldChildHolder onCreateChildHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupHolder(FoldGroupHolder holder, int position, BaseFilterItem group);

    public abstract void onBindChildHolder(FoldChildHolder holder, int position, BaseFilterItem group, int child);

    /**
     * The expanded group stays expanded only when it is in the new list.
     */
    public void setFilterList(List<? extends BaseFilterItem> list) {
        groups = list == null ? Collections.<BaseFilterItem>emptyList() : list;
        // Dropped so that a later list holding the group again shows it folded.
        if (expandedGroup != null && !groups.contains(expandedGroup)) {
            expandedGroup = null;
        }
        notifyDataSetChanged();
    }

    /**
     * While not expandable no group unfolds.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        // Enabling never needs a refresh, since no group can be expanded while disabled.
        if (!expandable && expandedGroup != null) {
            expandedGroup = null;
            notifyDataSetChanged();
        }
    }

    /**
     * 2: the group the subclass next binds as selected is expanded; any other value drops that.
     */
    public void setExpandState(int state) {
        expandState = state;
    }

    /**
     * Expands the group of the group row at the adapter position; any other position is ignored.
     */
    public void expandGroup(int position) {
        if (position < 0 || position >= getItemCount() || isChildRow(position)) {
            return;
        }
        expandGroup(groups.get(groupIndexAt(position)));
    }

    /**
     * Folds the expanded group and unfolds this one, which must be in the list.
     */
    public void expandGroup(BaseFilterItem group) {
        if (!expandable || group == null || !groups.contains(group)) {
            return;
        }
        // Expanding another group folds the previous one, and expanding the same group again keeps
        // it expanded. Every row after the group shifts, so all rows are refreshed.
        expandedGroup = group;
        notifyDataSetChanged();
    }

    public boolean isGroupExpanded(BaseFilterItem group) {
        // Compared by identity, while the list lookups use equals.
        return group != null && group == expandedGroup;
    }

    /**
     * True while an expanded group shows at least one child.
     */
    public boolean isAnyGroupExpanded() {
        // An expanded group with no children counts as folded.
        return childRowCount() > 0;
    }

    /**
     * Rebinds the group's row and, when it is expanded, its children.
     */
    public void refreshGroup(BaseFilterItem group) {
        int index = groups.indexOf(group);
        if (index < 0) {
            return;
        }
        int expanded = expandedIndex();
        // Rows after the expanded group shift by its child count. With group 2 expanded over 3
        // children, group 5 sits at position 8 and group 1 at position 1.
        int position = expanded >= 0 && index > expanded ? index + childRowCount() : index;
        // The expanded group's own row plus its children: in that example group 2 refreshes
        // positions 2 to 5.
        int count = index == expanded ? 1 + childRowCount() : 1;
        notifyItemRangeChanged(position, count);
    }

    @Override
    public int getItemCount() {
        return groups.size() + childRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isChildRow(position) ? TYPE_CHILD : TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildHolder(parent, viewType);
        }
        return onCreateGroupHolder(parent, viewType);
    }

    /**
     * A group bound as selected while the expand state is 2 is expanded after the bind, since the
     * list cannot change during a layout pass.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isChildRow(position)) {
            int expanded = expandedIndex();
            // Children count from the row after their group: with group 2 expanded, position 3 is
            // child 0.
            onBindChildHolder((FoldChildHolder) holder, position, groups.get(expanded), position - expanded - 1);
            return;
        }
        final BaseFilterItem group = groups.get(groupIndexAt(position));
        onBindGroupHolder((FoldGroupHolder) holder, position, group);
        if (expandState == EXPAND_SELECTED && group instanceof GroupFilterItem
                && ((GroupFilterItem) group).isSelected()) {
            // Only GroupFilterItem groups qualify. The state is reset before posting, so only the
            // first selected group bound after setExpandState(2) expands.
            expandState = 0;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // expandGroup checks expandable and list membership again when this runs.
                    expandGroup(group);
                }
            });
        }
    }

    private int expandedIndex() {
        return expandedGroup == null ? -1 : groups.indexOf(expandedGroup);
    }

    private int childRowCount() {
        // Zero while not expandable, or when the expanded group has left the list.
        return expandable && expandedIndex() >= 0 ? expandedGroup.getItemCount() : 0;
    }

    private boolean isChildRow(int position) {
        int expanded = expandedIndex();
        // Child rows run from expanded + 1 to expanded + childRowCount: group 2 with 3 children
        // gives rows 3, 4 and 5.
        return expanded >= 0 && position > expanded && position <= expanded + childRowCount();
    }

    /**
     * Index in the group list of the row at the position (for a child row, its group).
     */
    private int groupIndexAt(int position) {
        int expanded = expandedIndex();
        if (expanded < 0 || position <= expanded) {
            return position;
        }
        int children = childRowCount();
        // With group 2 expanded over 3 children, position 1 is group 1, position 4 is group 2 (a
        // child row) and position 6 is group 3.
        return position <= expanded + children ? expanded : position - children;
    }
}
