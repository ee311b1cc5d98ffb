package com.lemon.faceu.common.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the stores that hand out copies of their objects; cloneObject makes the copy. Change
 * listeners are registered for one change type (0 insert, 2 update) and told on the writing thread.
 */
public abstract class ObjectCache<T> {

    private final Map<Integer, List<ChangeListener>> listeners = new HashMap<>();

    protected abstract T cloneObject(T original);

    public void addListener(int type, ChangeListener listener) {
        synchronized (listeners) {
            List<ChangeListener> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            list.add(listener);
        }
    }

    public void removeListener(int type, ChangeListener listener) {
        synchronized (listeners) {
            List<ChangeListener> list = listeners.get(type);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * eventMask holds the bits of the changed fields, as the object's modify flags name them.
     */
    protected void notifyChanged(int type, long objectId, long eventMask) {
        List<ChangeListener> list;
        synchronized (listeners) {
            List<ChangeListener> registered = listeners.get(type);
            if (registered == null) {
                return;
            }
            list = new ArrayList<>(registered);
        }
        for (ChangeListener listener : list) {
            listener.onChanged(type, objectId, eventMask);
        }
    }

    public interface ChangeListener {
        void onChanged(int type, long objectId, long eventMask);
    }
}
