package com.draletro.beauty.basic.filter;

/**
 * The panel hosting the filter strip, which reports whether it is unfolded.
 */
public interface FilterPanel {
    /**
     * True while the filter strip is unfolded, false while it is folded.
     */
    boolean isUnfolded();
}
