package com.lemon.faceu.plugin.camera.grid;

import android.util.SparseArray;

/**
 * The grids the camera page knows: -1 the empty grid (a small centred preview), 0 full screen,
 * 1 3:4, 2 square, 3 round (shot square). An unknown id gives the 3:4 grid.
 */
public class GridRegistry {

    private static final SparseArray<GridItem> GRIDS = new SparseArray<>();

    static {
        // Every grid has one cell, so isMultiGrid is false for each of them; -1 and 0 share ratio
        // 0, 2 and 3 share ratio 2.
        GRIDS.put(-1, new GridItem(-1, 0, 1));
        GRIDS.put(0, new GridItem(0, 0, 1));
        GRIDS.put(1, new GridItem(1, 1, 1));
        GRIDS.put(2, new GridItem(2, 2, 1));
        GRIDS.put(3, new GridItem(3, 2, 1));
    }

    public static GridItem getGrid(int id) {
        GridItem item = GRIDS.get(id);
        // Never null: unknown ids fall back to grid 1.
        return item != null ? item : GRIDS.get(1);
    }

    public static boolean isMultiGrid(int id) {
        return getGrid(id).getCellCount() > 1;
    }
}
