package com.draletro.beauty.basic.filter;

/**
 * Tells the beauty list whether a looks is applied; while it is, the makeup rows it overrides are
 * locked.
 */
public interface FilterPolicy {

    /**
     * True when no looks is applied, so the makeup rows stay unlocked.
     */
    boolean isOriginalStyle();
}
