package com.lemon.faceu.common.storage;

/**
 * A stored request (row of scene_records): status 2 waits for the resender, 1 is being resent;
 * data is the msgpack-packed SceneResender.SerializedScene.
 */
public class SceneRecord {
    /**
     * Stays -1 until SceneStorage.insert sets the row id. update matches rows by this id, so an
     * unsaved record updates no row.
     */
    long id = -1;
    int status;
    int retryCount;
    byte[] data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
