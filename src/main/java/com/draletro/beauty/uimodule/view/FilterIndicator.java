package com.draletro.beauty.uimodule.view;

import android.view.View;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.effect.EffectInfo;
import com.moru.cdfe.R;

/**
 * Shows the name of the filter just switched to in the container's tv_filter_indicator.
 */
public class FilterIndicator {
    private final View container;
    private final TextView nameView;

    public FilterIndicator(View container) {
        this.container = container;
        this.nameView = (TextView) container.findViewById(R.id.tv_filter_indicator);
    }

    public void showFilter(long id) {
        EffectInfo info = AppContainer.getInstance().getEffectSetDb().findById(id);
        // An id not found in the effect set database shows an empty name, but the container is
        // still made visible.
        nameView.setText(info != null ? info.getDisplayName() : "");
        // This class never hides the container again.
        container.setVisibility(View.VISIBLE);
    }
}
