/*
 * Reads and writes rows of the contacts table, with a per-uid object cache from StringKeyCache in
 * front of lookups. Each write removes the cached entry for that uid and notifies listeners, with
 * code 0 after an insert and 2 after an update, so the next getContactByUid reloads the row from
 * the table. cloneObject returns a copy made by the ContactsInfo copy constructor.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Locale;

public class ContactInfoStorage extends StringKeyCache {
    DbHelper dbHelper;

    @Override
    protected Object cloneObject(Object original) {
        return copyContact((ContactsInfo) original);
    }

    public ContactInfoStorage(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void close() {
        this.dbHelper = null;
    }

    /**
     * Only the columns whose modify-flag bits are set are inserted; returns true when the insert
     * gives a row id other than -1, and listeners get -1 as flags.
     */
    public boolean insertContact(ContactsInfo user) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        long id = database.insert("contacts", null, user.toContentValues());
        removeCached(user.getUid());
        notifyListeners(0, user.getUid(), -1);
        boolean relust = id != -1;
        if (relust) {
            Logger.i("ContactInfoStorage", "insert friend, uid: %s", user.getUid());
        }
        return relust;
    }

    /**
     * Upserts by uid: an existing row is updated with the set columns and listeners receive the
     * contact's modify flags, otherwise the call goes to insertContact.
     */
    public void saveContact(ContactsInfo user) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        Cursor c = database.rawQuery(String.format(Locale.ENGLISH, "select * from %s where %s=?", new Object[]{"contacts", "uid"}), new String[]{String.valueOf(user.getUid())});
        if (c.moveToFirst()) {
            int iRet = database.update("contacts", user.toContentValues(), "uid=?", new String[]{user.getUid()});
            Logger.i("ContactInfoStorage", "updateAddFriend, uid: %s, ret: %d", user.getUid(), Integer.valueOf(iRet));
            removeCached(user.getUid());
            notifyListeners(2, user.getUid(), user.getModifyFlags());
            c.close();
            return;
        }
        insertContact(user);
        c.close();
    }

    /**
     * Returns true when at least one row with this uid changed; the cached entry is removed in
     * either case.
     */
    public boolean updateChatVersion(String uid, int ver) {
        Logger.d("ContactInfoStorage", "update chat ver = " + ver);
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("chatversion", Integer.valueOf(ver));
        boolean result = database.update("contacts", contentValues, "uid=?", new String[]{uid}) != 0;
        removeCached(uid);
        notifyListeners(2, uid, -1);
        return result;
    }

    /**
     * Returns the cached contact when present; otherwise it loads the row and caches it. An
     * unknown uid or a failed conversion returns null and caches nothing.
     */
    public ContactsInfo getContactByUid(String uid) {
        ContactsInfo retInfo = (ContactsInfo) getCached(uid);
        if (retInfo == null) {
            Cursor c = this.dbHelper.getWritableDatabase().rawQuery("select * from contacts where uid =? ", new String[]{uid});
            if (c.moveToFirst()) {
                retInfo = new ContactsInfo();
                try {
                    retInfo.fillFromCursor(c);
                    putCached(uid, retInfo);
                } catch (CursorConvertException e) {
                    retInfo = null;
                    Logger.e("ContactInfoStorage", "getContactsByUidSync, CursorConvertException:" + e.toString());
                }
            }
            c.close();
        }
        return retInfo;
    }

    protected ContactsInfo copyContact(ContactsInfo original) {
        return new ContactsInfo(original);
    }
}
