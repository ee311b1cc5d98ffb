package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * The camera's current filter as the camera page reports it: the filter, the name of its face
 * mode (the filter's folder) and the level it is shown at, 0..100.
 */
public class FaceModeFilter {
    private final Filter filter;
    private final String faceModeName;
    private int level;

    public FaceModeFilter(Filter filter, String faceModeName, int level) {
        this.filter = filter;
        this.faceModeName = faceModeName;
        this.level = level;
    }

    public String getId() {
        // The filter must not be null; the id itself may be null, see Filter.getId.
        return filter.getId();
    }

    public String getFaceModeName() {
        return faceModeName;
    }

    /**
     * The int level returned as a float: 75 gives 75.0, not 0.75.
     */
    public float getFaceModeLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
