/*
 * Payload-free event; its constructor only sets the inherited id string.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public class CameraPreviewSizeChangeEvent extends BaseEvent {

    public CameraPreviewSizeChangeEvent() {
        id = "CamerPreviewSizeChange";
    }
}
