/*
 * Static checks on user ids: whether a UserInfo exists with a non-empty uid, and whether an id
 * equals the fixed system user id.
 */
package com.lemon.faceu.common.storage;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserUtils {
    public static final String TAG = UserUtils.class.getSimpleName();
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public static boolean hasUserId(UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUid())) {
            return false;
        }
        return true;
    }

    /**
     * Null or empty ids return false; only an exact match returns true.
     */
    public static boolean isSystemUser(String uId) {
        if (TextUtils.isEmpty(uId) || !TextUtils.equals(uId, "10002@user")) {
            return false;
        }
        return true;
    }
}
