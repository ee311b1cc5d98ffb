package com.lm.camerabase.event;

/**
 * Listens on the {@link EventDispatcher}; returning true consumes the event.
 */
public interface CameraEventListener {

    /**
     * Returning true stops the listeners after this one from seeing the event.
     */
    boolean handle(CameraEvent cameraEvent);
}
