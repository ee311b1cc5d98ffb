package com.lemon.faceu.common.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lemon.faceu.common.event.NetworkStateChangeEvent;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts started activities. Foreground begins at the first start, and background begins when the
 * count falls to zero or below.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private static volatile ForegroundTracker instance = null;

    private String TAG = ForegroundTracker.class.getSimpleName();
    private int startedActivityCount = 0;
    private boolean foreground = false;
    /**
     * Copy-on-write lets a listener add or remove listeners from inside its own callback without
     * breaking the loop.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

    private ForegroundTracker() {
        EventBus.getInstance().register("NetworkStateChangeEvent", networkEventListener);
    }

    /**
     * Double-checked locking. It relies on the field being volatile so a half-built instance is
     * never seen.
     */
    public static ForegroundTracker getInstance() {
        if (instance == null) {
            synchronized (ForegroundTracker.class) {
                if (instance == null) {
                    instance = new ForegroundTracker();
                }
            }
        }
        return instance;
    }

    public void register(Application application) {
        // Removing first means a repeated register call does not add the callbacks twice, which
        // would double the counting.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount += 1;
        // Listeners hear only the transition, not every activity start.
        if (!foreground) {
            Logger.d(TAG, "go foreground");
            foreground = true;
            for (ForegroundListener listener: listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount -= 1;
        // Any stop that leaves the count at or below zero notifies listeners, even if background
        // was already reported. This includes a stop with no counted start.
        if (startedActivityCount <= 0) {
            Logger.d(TAG, "go background");
            foreground = false;
            for (ForegroundListener listener: listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    public static interface ForegroundListener {
        void onForeground();
        void onBackground();
    }

    private List<Listener> networkListeners = new CopyOnWriteArrayList<>();

    /**
     * Hears NetworkStateChangeEvent: a non-zero progress means the network is available.
     */
    private final EventListener networkEventListener = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent event) {
            boolean available = ((NetworkStateChangeEvent) event).progress != 0;
            for (Listener listener : networkListeners) {
                if (available) {
                    listener.onNetworkAvailable();
                } else {
                    listener.onNetworkUnavailable();
                }
            }
            return false;
        }
    };

    public void register(Listener listener) {
        networkListeners.add(listener);
    }

    public void unregister(Listener listener) {
        networkListeners.remove(listener);
    }

    /**
     * Told when the network comes and goes.
     */
    public static interface Listener {
        void onNetworkAvailable();
        void onNetworkUnavailable();
    }

}
