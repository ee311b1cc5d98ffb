package com.draletro.beauty.basic.filter;

/**
 * A listener the effect tab hands to its filter panel (effect.FilterFragment's
 * setFilterEffectListener). The files call no method on it, so it declares none.
 */
public interface FilterEffectListener {
}
