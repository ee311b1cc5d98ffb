package com.lm.camerabase.event;

/**
 * Subscribes listeners to the numbered pipeline {@link Event}s on the {@link EventDispatcher}.
 */
public class CameraEvents {

    private static final CameraEvents instance = new CameraEvents();

    public static CameraEvents getInstance() {
        return instance;
    }

    /**
     * Every Event shares one id, so a listener gets all numbered events and must filter by type.
     * Registering twice adds it twice.
     */
    public void register(CameraEventListener listener) {
        EventDispatcher.getInstance().register(Event.ID, listener);
    }

    public void unregister(CameraEventListener listener) {
        EventDispatcher.getInstance().unregister(Event.ID, listener);
    }
}
