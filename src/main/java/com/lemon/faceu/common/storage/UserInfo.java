package com.lemon.faceu.common.storage;

/**
 * A stored record that may belong to a user, identified by uid.
 */
public class UserInfo {
    String uid;

    public String getUid() {
        return uid;
    }
}
