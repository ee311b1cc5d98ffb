package com.lemon.faceu.openglfilter.gpuimage.group;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

import java.util.Iterator;

/**
 * A group that can be switched off: then it draws the image unchanged.
 */
public class ToggleFilterGroup extends FilterGroup {
    /**
     * Volatile, so a change made on another thread is seen at the GL thread's next frame.
     */
    private volatile boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Takes the group's filters of exactly that class out of it.
     */
    public void removeByClass(Class<?> cls) {
        // Removing through the iterator avoids a ConcurrentModificationException during the loop.
        Iterator<GpuImageFilter> it = getFilters().iterator();
        while (it.hasNext()) {
            GpuImageFilter filter = it.next();
            // Exact class match, so subclasses of cls stay in the group.
            if (filter.getClass() == cls) {
                it.remove();
                retire(filter);
            }
        }
    }
}
