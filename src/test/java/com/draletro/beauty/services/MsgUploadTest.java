package com.draletro.beauty.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.draletro.beauty.data.AppTestSupport;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.NewMsgEvent;
import com.lemon.faceu.common.scene.QiniuTokenScene;
import com.lemon.faceu.common.storage.PayloadPool;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.stub.LocalApiServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Message jobs that reach the app's servers: the log command's upload and the ad refreshes. Its
 * own sandbox (the extra instrumented package) lets ServerUrls take this class's server address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draletro.beauty.services")
public class MsgUploadTest extends AppTestSupport {

    /**
     * Shared by every test in the class: started during the first test's set-up and stopped once,
     * after the last test.
     */
    private static LocalApiServer server;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = LocalApiServer.start(0);
        }
        // Written before each test so the message jobs, which read their server list from this
        // key, reach the local server.
        AppContainer.getInstance().getKeyValueStore().setString("beauty_pref_key_ip_list", server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Polls up to 200 times. Each round runs 50 ms of main-looper time and sleeps 50 ms so
     * background threads can progress, about 10 s in all. Fails the test if the condition never
     * holds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Idling first lets the app post its service start. The service is built from that intent and
     * only created; it is never given a start command.
     */
    private static ServiceController<MsgService> startService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(MsgService.class, started).create();
    }

    private static void receive(JSONObject msg) {
        NewMsgEvent event = new NewMsgEvent();
        event.message = msg.toString();
        EventBus.getInstance().post(event);
    }

    /**
     * Counts every request the server has kept, so callers compare against a count taken before
     * they act.
     */
    private static int adRequests() throws Exception {
        int n = 0;
        for (LocalApiServer.Received r : server.getRequests(LocalApiServer.GLOBAL_CONFIG)) {
            // the ad refresh (mask 4) asks for no section and reads "shootingrec" from the reply
            n += r.body.getJSONArray("cts").length() == 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void logCommandUploadsTheLogsFromItsDayWithItsKeyAndToken() throws Exception {
        ServiceController<MsgService> service = startService();
        try {
            // One log is dated after the command's "sd" day (20990101) and an empty one before it.
            // Only the later one must reach the zip.
            File log = new File(PathConfig.logsDir, "Fu20990102.log");
            FileWriter writer = new FileWriter(log);
            writer.write("a line of log");
            writer.close();
            new FileWriter(new File(PathConfig.logsDir, "Fu19990101.log")).close();
            // the IM server hands on a key and a token the api server issued
            final String[] issued = new String[2];
            new QiniuTokenScene(new QiniuTokenScene.QiniuTokenCallback() {
                @Override
                public void onTokenReady(boolean ok, String key, String token, String url) {
                    issued[0] = key;
                    issued[1] = token;
                }
            }).start();
            // The message below needs the issued key and token, so the test waits for the callback
            // first.
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return issued[1] != null;
                }
            });

            receive(new JSONObject().put("i", 900).put("t", 100).put("d", 1).put("s", "10002@user")
                    .put("m", "1").put("f", issued[0]).put("q", issued[1]).put("n", "wifi")
                    .put("sd", "20990101").put("v", "1.0"));
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return server.getUploaded(issued[0]) != null;
                }
            });

            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.getUploaded(issued[0])));
            ZipEntry entry = zip.getNextEntry();
            assertEquals("Fu20990102.log", entry.getName());
            // Exactly one entry: the earlier log is left out.
            assertNull(zip.getNextEntry());
            // the finished task leaves the upload store
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    PayloadPool store = AppContainer.getInstance().getLoginInfo().getUploadStorage();
                    return store.getIdsByStatus(0).isEmpty() && store.getIdsByStatus(1).isEmpty();
                }
            });
        } finally {
            // Destroyed even on failure, so each test works with its own service.
            service.destroy();
        }
    }

    @Test
    public void adPushAndForegroundAdBroadcastRefreshTheAdConfig() throws Exception {
        ServiceController<MsgService> service = startService();
        ActivityController<Activity> screen = null;
        try {
            final int before = adRequests();
            // Two type-600 pushes, but only the "u" 6 one leads to an ad request, so the count
            // moves by one.
            receive(new JSONObject().put("i", 605).put("t", 600).put("d", 1).put("s", "sys").put("u", "5"));
            receive(new JSONObject().put("i", 606).put("t", 600).put("d", 1).put("s", "sys").put("u", "6"));
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return adRequests() == before + 1;
                }
            });
            // A resumed activity puts the app in the foreground before the type-10001 broadcast
            // arrives.
            screen = Robolectric.buildActivity(Activity.class).setup();
            receive(new JSONObject().put("i", 1).put("t", 10001).put("d", 1));
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return adRequests() == before + 2;
                }
            });
            // the filter push (u 5) asked for nothing
            Thread.sleep(500);
            // Still two after the wait, so no request came late.
            assertEquals(before + 2, adRequests());
            assertEquals(0, AppContainer.getInstance().getLoginInfo().getConfig().getInt(20085, 0));
        } finally {
            if (screen != null) {
                // Paused and stopped before destroy, as a resumed activity's lifecycle requires.
                screen.pause().stop().destroy();
            }
            service.destroy();
        }
    }
}
