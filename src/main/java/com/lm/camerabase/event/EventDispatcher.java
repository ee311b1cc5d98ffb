package com.lm.camerabase.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera library's event bus: listeners are kept by event id, and a posted event goes, on the
 * posting thread, to those registered under its id in the order they came.
 */
public class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();

    private final Map<String, List<CameraEventListener>> listeners = new ConcurrentHashMap<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void register(String id, CameraEventListener listener) {
        List<CameraEventListener> list = listeners.get(id);
        if (list == null) {
            // Checked again under the lock so two first registrations for one id cannot each put a
            // list and lose a listener.
            synchronized (listeners) {
                list = listeners.get(id);
                if (list == null) {
                    // Copy-on-write lets post iterate while listeners register or unregister; a
                    // loop sees the list as it was when it began.
                    list = new CopyOnWriteArrayList<>();
                    listeners.put(id, list);
                }
            }
        }
        list.add(listener);
    }

    public void unregister(String id, CameraEventListener listener) {
        List<CameraEventListener> list = listeners.get(id);
        if (list != null) {
            // Removes one occurrence; the list stays in the map even when empty.
            list.remove(listener);
        }
    }

    public void post(CameraEvent event) {
        String id = event.getId();
        List<CameraEventListener> list = id == null ? null : listeners.get(id);
        if (list == null) {
            return;
        }
        for (CameraEventListener listener : list) {
            // The first listener to return true ends delivery.
            if (listener.handle(event)) {
                break;
            }
        }
    }
}
