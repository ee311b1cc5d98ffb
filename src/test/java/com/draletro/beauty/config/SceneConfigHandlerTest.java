package com.draletro.beauty.config;

import android.os.Looper;

import com.draletro.beauty.data.AppTestSupport;
import com.draletro.beauty.data.LaunchInitManager;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.lemon.faceu.stub.LocalApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ServerUrls reads the server address setting once a process, so this class asks for a sandbox of
 * its own (the extra instrumented package) and sets the address before anything sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lemon.faceu.stub")
public class SceneConfigHandlerTest extends AppTestSupport {

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void answerIsStoredAndItsAppListFlagStartsTheDailyUpload() throws Exception {
        final LocalApiServer server = LocalApiServer.start(0);
        try {
            final AppContainer container = AppContainer.getInstance();
            container.getKeyValueStore().setString("beauty_pref_key_ip_list", server.getAddress());
            server.putConfig("appcfg", new JSONObject().put("cd", new JSONObject()
                    .put("feedback_url", "http://127.0.0.1/feedback").put("userAppList", 1)
                    .put("hq_takepicture_close_after_132", 1).put("android_beauty_flag", "true")));
            server.setUpgrade(new JSONObject().put("version", "9.0.0").put("content", "new version")
                    .put("warntype", 1));

            new SceneConfigHandler().requestSceneConfig(2 | 256);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return UpgradeManager.loadUpgradeInfo() != null;
                }
            });
            JSONObject sent = server.getRequests(LocalApiServer.GLOBAL_CONFIG).get(0).body;
            assertEquals("appcfg", sent.getJSONArray("cts").getJSONObject(0).getString("ct"));
            assertEquals("upgrade", sent.getJSONArray("cts").getJSONObject(1).getString("ct"));
            assertEquals("7107106", sent.getString("uid"));
            assertEquals("http://127.0.0.1/feedback", container.getAppConfig().getString(21011));
            assertEquals(1, container.getKeyValueStore().getInt("sys.hqtakepicture.close", 0));
            assertEquals(1, container.getSystemConfig().getInt("sys_is_high_model", 0));
            assertTrue(UpgradeManager.loadUpgradeInfo().contains("9.0.0"));

            // the stored flag lets the delayed start send the app list, 2 s after it begins
            LaunchInitManager.getInstance().startDelayedInit();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !server.getRequests(LocalApiServer.USER_APP_LIST).isEmpty();
                }
            });
            JSONObject list = server.getRequests(LocalApiServer.USER_APP_LIST).get(0).body;
            assertEquals("7107106", list.getString("uid"));
            assertTrue(list.has("apps"));
            assertTrue(container.getDefaultPrefs().getLong(35, 0) > 0);
        } finally {
            server.stop();
        }
    }
}
