package com.lm.camerabase.event;

/**
 * Something posted on the camera library's {@link EventDispatcher}; it reaches the listeners
 * registered under its id.
 */
public abstract class CameraEvent {

    /**
     * The id picks the listeners; a null id makes post deliver to nobody.
     */
    public abstract String getId();
}
