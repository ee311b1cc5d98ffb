package com.lemon.faceu.common.storage;

import android.text.TextUtils;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Stored logins, and the privacy flag of this process. The flag is set when a placeholder guest
 * account is created and cleared once the core modules start: while it is set the account counts
 * as anonymous and privacy as not accepted.
 */
public class PrivacyUtil {
    static volatile boolean privacyFlag = false;

    public static UserAccount queryAccount(String account) {
        return AppContainer.getInstance().getAccountDb().query(account);
    }

    public static void saveAccount(UserAccount account) {
        AppContainer.getInstance().getAccountDb().save(account);
    }

    public static void setPrivacyFlag(boolean flag) {
        privacyFlag = flag;
    }

    public static boolean isPrivacyAccepted() {
        return !privacyFlag;
    }

    public static boolean isAnonymous() {
        return privacyFlag;
    }

    /**
     * True while there is no logged-in account with a uid, anonymous mode included.
     */
    public static boolean isAccountNotReady() {
        AccountStorage loginInfo = AppContainer.getInstance().getLoginInfo();
        return loginInfo == null || TextUtils.isEmpty(loginInfo.getUid());
    }
}
