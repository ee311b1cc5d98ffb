/*
 * Final event class carrying an output path plus start and end times, all filled in by the sender
 * after construction.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.BaseEvent;

public final class FFmpegEncodeCompletedEvent extends BaseEvent {

    public String outputPath;
    public long startTime;
    public long endTime;

    public FFmpegEncodeCompletedEvent() {
        id = "FFmpegEncodeCompletedEvent";
    }
}
