/*
 * Binds the views of one child row of a foldable list and implements FilterHolder for it. It has
 * the same display states and viewType-based dimming as the group holder, but no lock and no
 * selected background. setTextColor applies any colour directly. Selection and tags come from
 * iconView, and setRedDot drives an end dot whose drawable changes only when it is shown.
 */
package com.draletro.beauty.basic.filter.holder;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.view.fold.holder.FoldChildHolder;
import com.lemon.faceu.common.core.AppContainer;
import com.draletro.beauty.basic.filter.beauty.FilterHolder;
import com.draletro.beauty.uimodule.view.TwoFaceImageView;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;
import com.moru.cdfe.R;

/**
 * Child-row holder. The show* methods switch between the icon, the refresh icon and the loading
 * spinner; showDimmed shows the icon and spinner together.
 */
public class PlainFilterHolder extends FoldChildHolder implements FilterHolder {
    public RelativeLayout contentLayout;
    public TwoFaceImageView iconView;
    public ImageView refreshIcon;
    public TextView nameText;
    public AVLoadingIndicatorView loadingIndicator;
    private ImageView endDot;
    private int viewType;

    /**
     * Unlike the group holder, this constructor makes no cast of itemView itself, and
     * loadingIndicator is public.
     */
    public PlainFilterHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_filter_item_content);
        iconView = (TwoFaceImageView) itemView.findViewById(R.id.iv_filter_item_icon);
        refreshIcon = (ImageView) itemView.findViewById(R.id.iv_filter_item_icon_refresh);
        nameText = (TextView) itemView.findViewById(R.id.tv_filter_item_name);
        loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.av_indicator);
        endDot = (ImageView) itemView.findViewById(R.id.iv_end_dot);
    }

    public void setRedDot(boolean whiteDot, int visibility) {
        // Hiding the dot keeps its last drawable, and it is replaced the next time the dot is made
        // visible.
        if (visibility == View.VISIBLE) {
            int res = whiteDot ? R.drawable.drawable_red_dot_white : R.drawable.drawable_red_dot;
            endDot.setBackground(ContextCompat.getDrawable(AppContainer.getInstance().getContext(), res));
        }
        endDot.setVisibility(visibility);
    }

    /**
     * Left empty: child rows have no selected-background view.
     */
    @Override
    public void setSelectedVisible(boolean visible) {

    }

    @Override
    public void showLoading() {
        // Hides the icon and the refresh icon so that only the spinner shows, and forces the
        // content layout visible.
        iconView.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDimmed() {
        // The 0.5 alpha is always overridden: viewType 0 ends at 0.4, and any other value ends at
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
        // Resets the alpha lowered by showDimmed and hides the spinner and the refresh icon.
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

    @Override
    public void setBackgroundResource(int res) {
        contentLayout.setBackgroundResource(res);
    }

    @Override
    public boolean isSelected() {
        return iconView.isSelected();
    }

    @Override
    public void setTextColor(int textColor) {
        // There is no lock state here, so the given colour value is always applied.
        nameText.setTextColor(textColor);
    }

    @Override
    public Object getTag(int key) {
        return iconView.getTag(key);
    }
}
