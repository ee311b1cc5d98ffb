package com.lemon.faceu.plugin.camera.grid;

/**
 * A shooting grid: its id, the camera ratio it shoots in (0 full screen, 1 3:4, 2 square) and how
 * many shots it is composed of.
 */
public class GridItem {

    private final int id;

    private final int cameraRatio;

    private final int cellCount;

    /**
     * Immutable after construction.
     */
    public GridItem(int id, int cameraRatio, int cellCount) {
        this.id = id;
        this.cameraRatio = cameraRatio;
        this.cellCount = cellCount;
    }

    public int getId() {
        return id;
    }

    public int getCameraRatio() {
        return cameraRatio;
    }

    public int getCellCount() {
        return cellCount;
    }
}
