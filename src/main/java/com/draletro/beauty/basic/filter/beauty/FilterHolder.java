package com.draletro.beauty.basic.filter.beauty;

/**
 * A row of the beauty list as the adapter and the click handlers drive it: its download state,
 * its selection look and the tags of its icon.
 */
public interface FilterHolder {

    void setSelectedVisible(boolean visible);

    /**
     * The download states a row can show: loading, dimmed, normal or refresh.
     */
    void showLoading();

    void showDimmed();

    void showNormal();

    void showRefresh();

    void setBackgroundResource(int res);

    boolean isSelected();

    void setTextColor(int textColor);

    Object getTag(int key);
}
