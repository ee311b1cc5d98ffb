package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * A tip an effect shows while it runs, handed to FilterGroup.Listener.onShowTip with its text,
 * type and duration.
 */
public class FilterTip {
}
