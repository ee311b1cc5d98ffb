package com.draletro.beauty.basic.filter;

/**
 * Told which style or looks the user picked; subclasses override what they need.
 */
public class StyleSelectListener {

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onStyleSelected(Long styleId) {
    }
}
