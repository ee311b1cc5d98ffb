package com.lemon.faceu.common.upgrade;

import android.app.Application;
import android.content.Intent;

import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.UpdateResultEvent;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PathConfig's folders are fixed when it loads, as on a phone: the SD card stays there.
        ShadowEnvironment.setExternalStorageDirectory(new File(PathConfig.sdCardRoot).toPath());
        AppContainer.initialize(app);
    }

    /**
     * The file name carries version 2.0.0, the version the remind test offers as already
     * downloaded.
     */
    private String writeApk() throws Exception {
        File apk = new File(PathConfig.upgradeDir, "beauty_2.0.0.apk");
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk);
        out.write("apk bytes".getBytes("UTF-8"));
        out.close();
        return apk.getPath();
    }

    @Test
    public void apkIsInstalledOnlyWhenItsMd5MatchesAndTheAppIsInFront() throws Exception {
        String apk = writeApk();
        // The md5 is taken from the written file, so the first two installs take the matching
        // path.
        String md5 = FileUtils.getFileMd5(apk);

        // With the app not in front nothing is started, even though the md5 matches.
        UpgradeManager.installApk(false, apk, md5);
        assertNull(shadowOf(app).getNextStartedActivity());

        UpgradeManager.installApk(true, apk, md5);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A wrong md5 starts nothing and deletes the whole upgrade folder, not just the apk.
        UpgradeManager.installApk(true, apk, "0123456789abcdef0123456789abcdef");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(PathConfig.upgradeDir).exists());
    }

    @Test
    public void remindUpgradeWithTheApkAlreadyDownloadedPostsItsResultAndMarksTheRedDot() throws Exception {
        // Warn type 1 with the apk present must post exactly one result, set the red dot and send
        // no broadcast.
        writeApk();
        final List<String> results = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                results.add(((UpdateResultEvent) event).result);
                return false;
            }
        };
        EventBus.getInstance().register("UpdateResultEvent", listener);
        JSONObject info = new JSONObject().put("version", "2.0.0").put("warntype", 1);
        UpgradeManager.handleUpgradeInfo(info);
        // The bus is shared across tests, so the listener is dropped before the asserts run.
        EventBus.getInstance().unregister("UpdateResultEvent", listener);

        assertEquals(1, results.size());
        // The result carries the info JSON exactly as given.
        assertEquals(info.toString(), results.get(0));
        // "1" under KEY_SETTING_VERSION_UPDATE is what marks the red dot.
        assertEquals("1", AppContainer.getInstance().getKeyValueStore().getString("KEY_SETTING_VERSION_UPDATE", null));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void forcedUpgradeIsBroadcastWithItsInfo() throws Exception {
        // Warn type 2 goes out as the force_offline broadcast; this test writes no apk first.
        JSONObject info = new JSONObject().put("version", "2.0.0").put("warntype", 2)
                .put("downloadurl", "http://127.0.0.1/beauty.apk").put("md5apk", "x");
        UpgradeManager.handleUpgradeInfo(info);

        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.lemon.faceu.action.force_offline", sent.getAction());
        assertTrue(sent.getBooleanExtra("mainactivity:upgrade", false));
        // The whole info JSON rides along as a string extra.
        assertEquals(info.toString(), sent.getStringExtra("upgrade_arg"));
    }
}
