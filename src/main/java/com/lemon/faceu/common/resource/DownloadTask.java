package com.lemon.faceu.common.resource;

/**
 * One download as the resource database records it: where the file is saved and its temporary
 * file while it comes in.
 */
public class DownloadTask {
    private final String url;
    private final String savePath;
    /**
     * Holds the partial data while it arrives, and savePath is the final location. All three paths
     * are fixed at construction.
     */
    private final String tempPath;

    public DownloadTask(String url, String savePath, String tempPath) {
        this.url = url;
        this.savePath = savePath;
        this.tempPath = tempPath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTempPath() {
        return tempPath;
    }
}
