package com.lemon.faceu.openglfilter.recorder;

import com.lemon.faceu.sdk.event.BaseEvent;

/**
 * Events about the encoder's frame size.
 */
public class SizeEvents {

    /**
     * Posted when a media codec crashed at a frame size: the size, the encoder's name and its
     * error.
     */
    public static class SizeChangeEvent extends BaseEvent {

        public int w;

        public int h;

        public String encoderName;

        public int errorCode;

        public String errorMessage;

        public SizeChangeEvent() {
            // Listeners match this id, not the class name.
            id = "MediaCodecCrashEvent";
        }
    }
}
