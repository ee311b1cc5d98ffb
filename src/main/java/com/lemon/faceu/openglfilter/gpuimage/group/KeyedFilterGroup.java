package com.lemon.faceu.openglfilter.gpuimage.group;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A group whose filters sit under keys (the camera's slots), drawn in the order the keys were
 * first put. Putting a filter under a used key swaps it in place; putting null takes the key out.
 * A filter swapped or taken out is destroyed on the GL thread.
 */
public class KeyedFilterGroup extends FilterGroup {
    /**
     * keys.get(i) names getFilters().get(i), so both lists must always change together.
     */
    private final List<Integer> keys = new ArrayList<>();

    public void put(int key, GpuImageFilter filter) {
        // The int is boxed, so indexOf matches by value.
        int index = keys.indexOf(key);
        if (filter == null) {
            if (index >= 0) {
                // index is an int, so this removes by position, not by value.
                keys.remove(index);
                retire(getFilters().remove(index));
            }
        } else if (index >= 0) {
            GpuImageFilter old = getFilters().set(index, filter);
            // Putting the same filter again does not destroy it.
            if (old != filter) {
                retire(old);
            }
        } else {
            keys.add(key);
            // A new key goes last, so its filter draws after all the others.
            addFilter(filter);
        }
    }

    public void replace(int key, GpuImageFilter filter) {
        put(key, filter);
    }

    public GpuImageFilter get(int key) {
        int index = keys.indexOf(key);
        return index >= 0 ? getFilters().get(index) : null;
    }

    /**
     * Gives the listener to the group under key, if a group is there.
     */
    public void setListener(int key, Listener listener) {
        GpuImageFilter filter = get(key);
        // instanceof is false for null, so a missing key is ignored.
        if (filter instanceof FilterGroup) {
            ((FilterGroup) filter).setListener(listener);
        }
    }

    public int size() {
        return keys.size();
    }
}
