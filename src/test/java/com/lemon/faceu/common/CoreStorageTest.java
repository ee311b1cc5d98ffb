package com.lemon.faceu.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.core.CoreInitArgs;
import com.lemon.faceu.common.core.CoreModule;
import com.lemon.faceu.common.storage.ContactInfoStorage;
import com.lemon.faceu.common.storage.ContactsInfo;
import com.lemon.faceu.common.storage.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreStorageTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts the container again on a fresh Robolectric application.
        AppContainer.initialize(app);
    }

    /**
     * The cursor is closed in finally, so a failing getCount does not leak it.
     */
    private static int count(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void startWritesFirstInstallFlagsThenSameVersionOnTheNextStart() {
        AppContainer core = AppContainer.getInstance();
        SharedPreferences prefs = app.getSharedPreferences("data", 0);
        // On a first start, is_old is "0" and the version "1.5.0" is written both to the "data"
        // prefs and under key 37 of the default prefs.
        assertTrue(core.isFirstInstall());
        assertEquals("0", prefs.getString("is_old", null));
        assertTrue(core.shouldDisplayH5());
        assertEquals("1.5.0", prefs.getString("vr", null));
        assertEquals("1.5.0", core.getDefaultPrefs().getString(37));
        SQLiteDatabase db = core.getDbHelper().getReadableDatabase();
        // Start must create all four tables.
        assertEquals(4, count(db, "select name from sqlite_master where type='table' and name in "
                + "('t_login','sysconfig','sys_kv_config','advertisements')"));

        // A second start with the same version is neither a first install nor an upgrade, and it
        // sets is_old to "2".
        AppContainer.initialize(app);
        assertFalse(AppContainer.getInstance().isFirstInstall());
        assertFalse(AppContainer.getInstance().isAppUpgraded());
        assertEquals("2", prefs.getString("is_old", null));
    }

    @Test
    public void guestLoginOpensThePerUserStoresAndStartsModules() {
        final List<String> inits = new ArrayList<>();
        AppContainer core = AppContainer.getInstance();
        // onCoreInit runs after the login info is set, because the callback reads the uid from it.
        core.registerModule("subcoreapp", new CoreModule() {
            @Override
            public void onCoreInit(CoreInitArgs arg) {
                inits.add(AppContainer.getInstance().getLoginInfo().getUid());
            }

            @Override
            public void onCorePause() {
            }
        });
        // With no saved login this becomes guest uid 7107106. It writes one t_login row and starts
        // each registered module exactly once.
        core.loadLastLoginInfo();

        assertEquals("7107106", core.getLoginInfo().getUid());
        assertEquals("guest", core.getLoginInfo().getNickname());
        assertEquals(1, inits.size());
        assertEquals(1, count(core.getDbHelper().getReadableDatabase(),
                "select * from t_login where uid=?", "7107106"));
    }

    @Test
    public void configWritesReachTheDatabaseSoonAfterAndStringKeysAreShared() {
        AppContainer core = AppContainer.getInstance();
        // The database write runs on the work handler, so its looper is drained before querying.
        core.getAppConfig().setInt(20030, 5);
        shadowOf(core.getWorkHandler().getLooper()).idle();
        assertEquals(1, count(core.getDbHelper().getReadableDatabase(),
                "select * from sysconfig where key=? and value=?", "20030", "5"));
        // A new PreferenceStore on the same helper reads the value from the table, not from the
        // first store's memory.
        assertEquals(5, new PreferenceStore(core.getDbHelper()).getInt(20030, 0));

        // System config and the key-value store see the same string keys.
        core.getSystemConfig().setInt("sys.hqtakepicture.close", 1);
        assertEquals(1, core.getKeyValueStore().getInt("sys.hqtakepicture.close", 0));
    }

    @Test
    public void contactsAreInsertedThenUpdatedByUid() {
        AppContainer core = AppContainer.getInstance();
        core.loadLastLoginInfo();
        ContactInfoStorage contacts = core.getLoginInfo().getContactsDb();
        assertNull(contacts.getContactByUid("u1"));

        ContactsInfo info = new ContactsInfo();
        info.setUid("u1");
        info.setNickname("Ann");
        // With no row for the uid, saveContact inserts one.
        contacts.saveContact(info);
        assertEquals("Ann", contacts.getContactByUid("u1").getDisplayName());

        ContactsInfo update = new ContactsInfo();
        update.setUid("u1");
        update.setRemarkName("Annie");
        // A second save for the same uid updates that row. After it, the display name is the
        // remark name.
        contacts.saveContact(update);
        // updateChatVersion reports whether a row for the uid existed.
        assertTrue(contacts.updateChatVersion("u1", 4));
        ContactsInfo stored = contacts.getContactByUid("u1");
        assertEquals("Annie", stored.getDisplayName());
        assertEquals(4, stored.getChatVersion());
        assertFalse(contacts.updateChatVersion("nobody", 4));
    }
}
