package com.draletro.beauty.style;

/**
 * Told by the style tab when the effect panels open, so the placeholder buttons give way.
 */
public interface StyleStateListener {
    /**
     * Called from StyleFragment.resumeEffects every time the style panel opens.
     */
    void onHidePanels();
}
