package com.lemon.faceu.plugin.camera.grid;

import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.sdk.task.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the shots of the current grid and, once it has one per cell, composes them and tells
 * the listener (on the main thread). A one-cell grid's composition is its shot.
 */
public class GridController {

    /**
     * Told when a composition starts, ends with the result's path, or fails.
     */
    public interface GridStatusListener {
        void onComposeStart();

        void onComposeFinished(String path);

        void onComposeFailed();
    }

    private static final GridController INSTANCE = new GridController();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<String> shots = new ArrayList<>();

    /**
     * Starts as grid 1, the one-cell 3:4 grid.
     */
    private GridItem currentGrid = GridRegistry.getGrid(1);

    private GridStatusListener listener;

    public static GridController getInstance() {
        return INSTANCE;
    }

    public void setListener(GridStatusListener listener) {
        this.listener = listener;
    }

    public void setGrid(GridItem grid) {
        currentGrid = grid;
        // Shots taken for the previous grid are dropped, never composed into the new one.
        shots.clear();
    }

    public GridItem getCurrentGrid() {
        return currentGrid;
    }

    public void add(String path) {
        shots.add(path);
        // At or above the count, so each extra shot on a full grid composes again.
        if (shots.size() >= currentGrid.getCellCount()) {
            compose();
        }
    }

    public void retryCompose() {
        // Shots are kept after a failed composition, so a retry works on the same files.
        if (shots.size() >= currentGrid.getCellCount()) {
            compose();
        }
    }

    public void release() {
        // A composition still running finds no listener and only clears the shots.
        listener = null;
        shots.clear();
    }

    private void compose() {
        // A copy, so shots added meanwhile do not change what this run composes.
        final List<String> paths = new ArrayList<>(shots);
        if (listener != null) {
            // Called on the caller's thread, before the work starts; the end calls come on the
            // main thread.
            listener.onComposeStart();
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = composeShots(paths);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // Cleared only on success, on the main thread, leaving failed shots
                            // for retryCompose.
                            shots.clear();
                        }
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onComposeFinished(result);
                        } else {
                            listener.onComposeFailed();
                        }
                    }
                });
            }
        }, "grid_compose");
    }

    private String composeShots(List<String> paths) {
        for (String path : paths) {
            // Any null or missing file fails the whole composition.
            if (path == null || !new File(path).exists()) {
                return null;
            }
        }
        return paths.size() == 1 ? paths.get(0) : null;
    }
}
