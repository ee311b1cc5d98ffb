package com.lemon.faceu.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * The database of one user, file "user_" + uid + ".db": config, contacts, messages, sessions,
 * stored requests, pending uploads, image messages and stories.
 */
public class DbHelper extends SQLiteOpenHelper {
    static final String TAG = "DbHelper";

    public DbHelper(Context context, String uid) {
        // One file per uid, so users never share tables: uid 42 opens user_42.db. Version 1, and
        // raising it calls onUpgrade.
        super(context, "user_" + uid + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.i(TAG, "onCreate");
        // "if not exists" keeps each statement harmless on a database that already has the table.
        db.execSQL("CREATE TABLE if not exists userconfig ( key integer PRIMARY KEY,value text)");
        db.execSQL("CREATE TABLE if not exists userinfo ( key integer PRIMARY KEY,value text)");
        db.execSQL("CREATE TABLE if not exists contacts (uid text PRIMARY KEY, faceId text, nickname text, remarkname text, avatarUrl text, sex integer, level integer, regionCountry text, regionProvince text, regionCity text, sign text, sendscore integer, recvscore integer, bestfriend text, chatversion integer)");
        // AUTOINCREMENT stops msgLocalId from reusing the ids of deleted messages.
        db.execSQL("CREATE TABLE if not exists message (msgLocalId integer PRIMARY KEY AUTOINCREMENT, msgSrvId integer, talkerId text, msgType integer, createTime integer, status integer, isSend integer, startReadTime integer, burnTime integer, extInfoId integer, screenShot integer, anotherSrvId integer, statusTime integer, content text, savestate integer, keepshow integer, isdelete integer)");
        db.execSQL("CREATE TABLE if not exists session (talkerId text PRIMARY KEY, lastMsgLocalId integer, lastMsgTime integer, sortTime integer)");
        db.execSQL("CREATE TABLE if not exists uploads (id integer PRIMARY KEY AUTOINCREMENT, type integer, status integer, data blob)");
        db.execSQL("CREATE TABLE if not exists imgmsg (localId integer PRIMARY KEY AUTOINCREMENT, filePath text, uid text)");
        db.execSQL("CREATE TABLE if not exists stories (id integer PRIMARY KEY AUTOINCREMENT, createTime integer, expireTime integer)");
        db.execSQL("CREATE TABLE if not exists scene_records (id integer PRIMARY KEY AUTOINCREMENT, status integer, retry_count integer, data blob)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
