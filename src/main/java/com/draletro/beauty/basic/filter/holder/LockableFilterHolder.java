/*
 * Binds the views of one group row of a foldable list and drives its appearance through the
 * FilterHolder methods. The show* methods switch among the icon, the refresh icon and the loading
 * spinner, and showDimmed lowers the icon alpha by viewType. The locked flag ties lockFilter,
 * unlock and setTextColor together. Selection state and tags are read from iconView, so code that
 * binds the row must set its tags there. Clicks are attached to contentLayout, which lockFilter
 * disables.
 */
package com.draletro.beauty.basic.filter.holder;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.view.fold.holder.FoldGroupHolder;
import com.lemon.faceu.common.core.AppContainer;
import com.draletro.beauty.basic.filter.beauty.FilterHolder;
import com.draletro.beauty.basic.filter.beauty.FilterIcons;
import com.draletro.beauty.uimodule.view.TwoFaceImageView;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;
import com.moru.cdfe.R;

/**
 * Group-row holder that can be locked. While locked, content and root are disabled and the name
 * stays in the disabled colour whatever colour is passed in.
 */
public class LockableFilterHolder extends FoldGroupHolder implements FilterHolder {
    public RelativeLayout contentLayout;
    public TwoFaceImageView iconView;
    public ImageView refreshIcon;
    public TextView nameText;
    private RelativeLayout rootView;
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView selectedBg;
    private ImageView startDot;
    private int viewType;
    private boolean locked;

    /**
     * itemView must be a RelativeLayout, because it is cast to one and kept as rootView for lock
     * and unlock.
     */
    public LockableFilterHolder(View itemView, int viewType) {
        super(itemView);
        rootView = (RelativeLayout) itemView;
        this.viewType = viewType;
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_filter_item_content);
        iconView = (TwoFaceImageView) itemView.findViewById(R.id.iv_filter_item_icon);
        refreshIcon = (ImageView) itemView.findViewById(R.id.iv_filter_item_icon_refresh);
        nameText = (TextView) itemView.findViewById(R.id.tv_filter_item_name);
        loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.av_indicator);
        selectedBg = (ImageView) itemView.findViewById(R.id.iv_selected_bg);
        startDot = (ImageView) itemView.findViewById(R.id.iv_start_dot);
    }

    /**
     * Same rule as the child dot: the drawable changes only when made visible.
     */
    public void setStartDot(boolean whiteDot, int visibility) {
        if (visibility == View.VISIBLE) {
            int res = whiteDot ? R.drawable.drawable_red_dot_white : R.drawable.drawable_red_dot;
            startDot.setBackground(ContextCompat.getDrawable(AppContainer.getInstance().getContext(), res));
        }
        startDot.setVisibility(visibility);
    }

    @Override
    public void showLoading() {
        iconView.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDimmed() {
        // The 0.5 alpha is always replaced below: viewType 0 gives 0.4, and any other value gives
        // 0.1.
        iconView.setVisibility(View.VISIBLE);
        iconView.setAlpha(0.5f);
        refreshIcon.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        if (viewType == 0) {
            iconView.setAlpha(0.4f);
        } else {
            iconView.setAlpha(0.1f);
        }
    }

    @Override
    public void showNormal() {
        iconView.setVisibility(View.VISIBLE);
        iconView.setAlpha(1.0f);
        loadingIndicator.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
    }

    @Override
    public void showRefresh() {
        iconView.setVisibility(View.VISIBLE);
        iconView.setAlpha(1.0f);
        loadingIndicator.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Only the flag and the enabled states are restored. The lock icon and disabled text colour
     * stay until the row is rebound.
     */
    public void unlock() {
        locked = false;
        contentLayout.setEnabled(true);
        rootView.setEnabled(true);
    }

    public void lockFilter(long filterId, boolean alwaysVip) {
        // locked is set first, so the setTextColor call below takes the locked branch and resolves
        // the colour resource itself instead of using the id as a colour.
        locked = true;
        contentLayout.setSelected(false);
        int res = FilterIcons.getLockIcon(filterId, alwaysVip);
        // The bitmap is cleared before the resource is set, so the lock icon replaces any loaded
        // image.
        iconView.setImageBitmap(null);
        iconView.setImageResource(res);
        setTextColor(R.color.text_disable);
        // Disabled views do not invoke their click listener, so the listener set by
        // setOnClickListener stops firing while the row is locked.
        contentLayout.setEnabled(false);
        rootView.setEnabled(false);
    }

    @Override
    public void setBackgroundResource(int res) {
        contentLayout.setBackgroundResource(res);
    }

    @Override
    public boolean isSelected() {
        // The icon's selected state is used, not the content layout's, which lockFilter clears.
        return iconView.isSelected();
    }

    @Override
    public void setTextColor(int textColor) {
        // When unlocked, the argument must be a colour value, not a resource id.
        if (!locked) {
            nameText.setTextColor(textColor);
        } else {
            nameText.setTextColor(nameText.getResources().getColor(R.color.text_disable));
        }
    }

    @Override
    public Object getTag(int key) {
        // BaseFilterClick and SelectFilterClick read their FilterParam through this, under
        // R.id.filter_data_key.
        return iconView.getTag(key);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        contentLayout.setOnClickListener(listener);
    }

    @Override
    public void setSelectedVisible(boolean visible) {
        // Unlike the child holder, this row has a selected background to toggle.
        selectedBg.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
