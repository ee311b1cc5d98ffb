package com.draletro.beauty.receivers;

import com.lemon.faceu.sdk.event.BaseEvent;

/**
 * A finished file download: its kind (16 is the Hotsoon video app's APK) and where the file is.
 */
public class DownloadFileEvent extends BaseEvent {
    private final int type;
    private final String filePath;

    public DownloadFileEvent(int type, String filePath) {
        // Every instance carries the same id; downloads are told apart by type.
        id = "DownloadFileEvent";
        this.type = type;
        this.filePath = filePath;
    }

    public int getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }
}
