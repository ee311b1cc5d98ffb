package com.draletro.beauty.uimodule.base;

/**
 * Why a page stopped being visible, as passed to BaseFragment's onPageChanged and
 * onFragmentInvisible.
 */
public enum PageState {
    /** The fragment was paused. */
    PAUSED,
    /** The fragment was hidden. */
    HIDDEN,
    /** Another page was started on top of it. */
    COVERED
}
