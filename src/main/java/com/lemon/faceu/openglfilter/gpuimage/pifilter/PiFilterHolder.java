package com.lemon.faceu.openglfilter.gpuimage.pifilter;

import android.content.res.AssetManager;

import com.lemon.faceu.openglfilter.gpuimage.group.ToggleFilterGroup;

/**
 * The group that carries one Pi effect (folder path, "type":"pi2"); switched off, it draws the
 * image unchanged.
 */
public class PiFilterHolder extends ToggleFilterGroup {
    private final PiFilter piFilter;
    private boolean staticImage;

    public PiFilterHolder(int id, int type, AssetManager assets, String path, PiConfig config) {
        // The holder owns this one PiFilter for its whole life; it is the group's member, so
        // switching the group off skips it.
        piFilter = new PiFilter(id, type, path);
        addFilter(piFilter);
    }

    /**
     * Whether the effect is drawn over a still picture rather than the camera's frames.
     */
    public void setStaticImage(boolean staticImage) {
        this.staticImage = staticImage;
    }

    public PiFilter getPiFilter() {
        return piFilter;
    }
}
