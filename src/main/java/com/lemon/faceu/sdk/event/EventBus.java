package com.lemon.faceu.sdk.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: listeners are kept by event name, and a posted event goes, on the
 * posting thread, to those registered under its {@link Event#getId()} in the order they came.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    private final Map<String, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public static EventBus getDefault() {
        return instance;
    }

    public void register(String id, EventListener listener) {
        // The lock is taken only when the name is new, and the second lookup keeps two threads
        // from creating two lists.
        List<EventListener> list = listeners.get(id);
        if (list == null) {
            synchronized (listeners) {
                list = listeners.get(id);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    listeners.put(id, list);
                }
            }
        }
        // Adding the same listener twice makes it receive each event twice.
        list.add(listener);
    }

    public void addListener(String id, EventListener listener) {
        register(id, listener);
    }

    public void unregister(String id, EventListener listener) {
        List<EventListener> list = listeners.get(id);
        if (list != null) {
            // Removes one registration; the list stays in the map even when empty.
            list.remove(listener);
        }
    }

    public void removeListener(String id, EventListener listener) {
        unregister(id, listener);
    }

    public void post(Event event) {
        String id = event.getId();
        // A null id, or a name nobody registered, is delivered to no one.
        List<EventListener> list = id == null ? null : listeners.get(id);
        if (list == null) {
            return;
        }
        // The list is copy-on-write, so listeners may register or unregister during delivery; this
        // loop still sees the list as it was when the loop started.
        for (EventListener listener : list) {
            if (listener.onEvent(event)) {
                break;
            }
        }
    }

    public void postOnLooper(final Event event, Looper looper) {
        // Delivery happens later on the looper's thread, not on the caller's.
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        });
    }
}
