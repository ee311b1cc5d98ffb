package com.draletro.beauty.data;

import android.app.Application;

import com.draletro.beauty.basisplatform.log.LogUploader;
import com.draletro.beauty.services.MsgService;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.NetworkStateChangeEvent;
import com.lemon.faceu.common.storage.PayloadPool;
import com.lemon.faceu.sdk.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchInitTest extends AppTestSupport {

    @Test
    public void applicationStartRanInitAppWithTheGuestUser() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FuApplication);
        assertSame(RuntimeEnvironment.getApplication(), FuApplication.getContext());
        assertNotNull(LaunchInitManager.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), AppContainer.getInstance().getContext());
        assertEquals("7107106", AppContainer.getInstance().getLoginInfo().getUid());
        assertTrue(new File(PathConfig.logsDir).isDirectory());
    }

    @Test
    public void aLaterStartOverTheStoredAccountStartsTheModulesAgain() {
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        // the last login names the stored account (by its phone), as an earlier version left it
        AppContainer.getInstance().getSharedPrefs().edit().putString("account", "15555556666").commit();
        // the next process's core start, in LaunchInitManager's order
        AppContainer.initialize(app);
        AppContainer.getInstance().registerModule("subcoreapp", new SubCoreAppManager());
        AppContainer.getInstance().loadLastLoginInfo();
        ShadowLooper.idleMainLooper();
        assertEquals(MsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("7107106", AppContainer.getInstance().getLoginInfo().getUid());
    }

    @Test
    public void networkComingBackRetriesTheFailedLogUploads() throws Exception {
        LogUploader.LogRecord record = new LogUploader.LogRecord();
        record.day = "29991231";
        PayloadPool uploads = AppContainer.getInstance().getLoginInfo().getUploadStorage();
        long id = uploads.insert(1, new MessagePack().write(record), 1);
        assertNotNull(uploads.query(id));

        NetworkStateChangeEvent event = new NetworkStateChangeEvent();
        event.progress = 1;
        EventBus.getInstance().post(event);
        // no log from that day: the retry drops the entry
        for (int i = 0; i < 100 && uploads.query(id) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(uploads.query(id));
    }
}
