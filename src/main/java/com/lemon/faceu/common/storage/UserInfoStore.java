package com.lemon.faceu.common.storage;

/**
 * Int-keyed values of the logged-in user in the per-user table "userinfo".
 */
public class UserInfoStore extends ConfigStorageBase implements Prefs {
    public UserInfoStore(DbHelper dbHelper) {
        // Same int-key cache as PreferenceStore, but on the user's own database and table.
        super(dbHelper, "userinfo");
    }
}
