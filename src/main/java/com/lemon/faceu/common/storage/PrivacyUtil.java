package com.lemon.faceu.common.storage;

import android.text.TextUtils;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Stored logins, and the privacy flag of this process's core (AppContainer). The flag is set from
 * the core's start, and again when a placeholder guest account is created, until the core's
 * modules start: while it is set the account counts as anonymous and privacy as not accepted. So
 * every start, with a stored account or a new guest, notifies the modules once.
 */
public class PrivacyUtil {
    /** The core whose modules have started; any other core still has the flag set. */
    static volatile AppContainer acceptedCore;

    public static UserAccount queryAccount(String account) {
        return AppContainer.getInstance().getAccountDb().query(account);
    }

    public static void saveAccount(UserAccount account) {
        AppContainer.getInstance().getAccountDb().save(account);
    }

    public static void setPrivacyFlag(boolean flag) {
        // Clearing records the current core by identity, so a later AppContainer instance counts
        // as not accepted until it clears the flag itself.
        acceptedCore = flag ? null : AppContainer.getInstance();
    }

    public static boolean isPrivacyAccepted() {
        // Compared by reference, so acceptance for an earlier core does not carry over. Before the
        // core is initialized, privacy is never accepted.
        return AppContainer.isInitialized() && acceptedCore == AppContainer.getInstance();
    }

    public static boolean isAnonymous() {
        return !isPrivacyAccepted();
    }

    /**
     * True while there is no logged-in account with a uid, anonymous mode included.
     */
    public static boolean isAccountNotReady() {
        AccountStorage loginInfo = AppContainer.getInstance().getLoginInfo();
        // A null login info means no one is logged in.
        return loginInfo == null || TextUtils.isEmpty(loginInfo.getUid());
    }
}
