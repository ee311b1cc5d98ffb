package com.lemon.faceu.common.storage.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.storage.StorageManager;
import com.lemon.faceu.common.storage.UserAccount;

/**
 * Stored logins in common.db's t_login table, one row per uid.
 */
public class AccountDb {
    StorageManager storageManager;

    public AccountDb(StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    /**
     * The login whose faceu id or phone is the given account, or null.
     */
    public UserAccount query(String account) {
        UserAccount ret = null;
        // The account is matched against both faceuid and phone. If it equals one login's faceu id
        // and another's phone, only the first row found is returned.
        Cursor c = storageManager.getReadableDatabase().rawQuery("select * from t_login where faceuid=? or phone=?", new String[]{account, account});
        if (c.moveToFirst()) {
            ret = new UserAccount();
            ret.readFromCursor(c);
        }
        c.close();
        return ret;
    }

    /**
     * Updates the row of the account's uid, or inserts one if there is none.
     */
    public boolean save(UserAccount account) {
        SQLiteDatabase db = storageManager.getWritableDatabase();
        // Update comes first, so an existing uid keeps its single row. Insert only runs when no
        // row has that uid.
        if (db.update("t_login", account.toContentValues(), "uid=?", new String[]{account.getUid()}) > 0) {
            return true;
        }
        // An insert that fails returns -1, and the caller gets false.
        return db.insert("t_login", null, account.toContentValues()) != -1;
    }
}
