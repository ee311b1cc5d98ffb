package com.lemon.faceu.openglfilter.resource;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps track of the filters set up on each GL thread, so that when a thread's surface goes away
 * everything made in its context is released and set up again in the next one.
 */
public class GlResourceManager {
    private static final GlResourceManager INSTANCE = new GlResourceManager();

    /**
     * Each set-up filter with the id of the GL thread it was set up on.
     */
    private final Map<GpuImageFilter, Long> filters = new WeakHashMap<>();

    public static GlResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(GpuImageFilter filter) {
        // Registering again on another thread moves the filter to that thread.
        filters.put(filter, Thread.currentThread().getId());
    }

    public synchronized void unregister(GpuImageFilter filter) {
        filters.remove(filter);
    }

    /**
     * Destroys the filters set up on the calling GL thread that are still in use.
     */
    public void releaseAll() {
        long thread = Thread.currentThread().getId();
        List<GpuImageFilter> release = new ArrayList<>();
        // Collected under the lock and destroyed after it is left, so the map is not iterated
        // while destroy runs.
        synchronized (this) {
            for (Map.Entry<GpuImageFilter, Long> entry : filters.entrySet()) {
                // The Long is unboxed here, so thread ids are compared by value.
                if (entry.getValue() == thread) {
                    release.add(entry.getKey());
                }
            }
        }
        for (GpuImageFilter filter : release) {
            // Entries stay in the map; only filters still set up are destroyed.
            if (filter.isInitialized()) {
                filter.destroy();
            }
        }
    }
}
