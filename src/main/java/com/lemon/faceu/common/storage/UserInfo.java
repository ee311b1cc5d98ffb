package com.lemon.faceu.common.storage;

/**
 * A stored record that may belong to a user, identified by uid: an image message with its local
 * id and file.
 */
public class UserInfo {
    /**
     * The fields have no setters, so they can only be set from within this package.
     */
    String uid;
    long localId;
    String filePath;

    public String getUid() {
        return uid;
    }

    public long getLocalId() {
        return localId;
    }

    public String getFilePath() {
        return filePath;
    }
}
