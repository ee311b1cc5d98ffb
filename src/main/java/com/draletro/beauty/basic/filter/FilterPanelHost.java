package com.draletro.beauty.basic.filter;

/**
 * The controller that hosts the effect tabs (filter, beauty, style) of the camera page.
 */
public interface FilterPanelHost {
    /**
     * True while the style tab is the one showing.
     */
    boolean isStyleShowing();
}
