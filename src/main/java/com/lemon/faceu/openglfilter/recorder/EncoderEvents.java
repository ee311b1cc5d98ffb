package com.lemon.faceu.openglfilter.recorder;

import com.lemon.faceu.sdk.event.BaseEvent;

/**
 * Events of the video encoder.
 */
public class EncoderEvents {

    /**
     * Why the encoder stopped. RE_RECODE means it stopped to record again.
     */
    public enum EncoderStopReason {
        NORMAL,
        RE_RECODE
    }

    /**
     * Posted when the encoder has stopped, with the reason.
     */
    public static class EncoderStopEvent extends BaseEvent {

        /**
         * Posted as NORMAL unless the sender sets another reason.
         */
        public EncoderStopReason stopReason = EncoderStopReason.NORMAL;

        public EncoderStopEvent() {
            // Listeners match events by this id.
            id = "EncoderStopEvent";
        }
    }
}
