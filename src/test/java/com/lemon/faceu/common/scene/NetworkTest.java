package com.lemon.faceu.common.scene;

import android.app.Application;
import android.content.Intent;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.http.SecureHttpScene;
import com.lemon.faceu.common.storage.SceneRecord;
import com.lemon.faceu.common.storage.SceneStorage;
import com.lemon.faceu.common.security.SignUtil;
import com.lemon.faceu.stub.LocalApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private Application app;
    private LocalApiServer server;
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContainer.initialize(app);
        AppContainer.getInstance().loadLastLoginInfo();
        server = LocalApiServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String url(String path) {
        return server.getAddress() + path;
    }

    private void send(String path, boolean gzip) throws Exception {
        SecureHttpScene scene = new SecureHttpScene(url(path), new JSONObject().put("uid", "7107106"), null, gzip);
        scene.setListener(new SecureHttpScene.Callback() {
            @Override
            public void onSuccess2(SecureHttpScene s, JSONObject responseJson) {
                outcomes.add("ok:" + responseJson.optInt("ret"));
            }

            @Override
            public void onFailed(SecureHttpScene s, JSONObject responseJson) {
                outcomes.add("failed:" + (responseJson == null ? null : responseJson.optInt("ret")));
            }

            @Override
            public void onCertError(SecureHttpScene s) {
                outcomes.add("cert");
            }
        });
        scene.run();
    }

    @Test
    public void signedGzipRequestCarriesTheCommonFieldsAndSucceedsOnRetZero() throws Exception {
        send(LocalApiServer.GLOBAL_CONFIG, true);
        assertEquals("ok:0", outcomes.get(0));

        LocalApiServer.Received request = server.getRequests(LocalApiServer.GLOBAL_CONFIG).get(0);
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        assertEquals("7107106", request.body.getString("uid"));
        assertEquals("zh", request.body.getString("lan"));
        assertEquals(String.valueOf(0x10105000), request.body.getString("vr"));
        assertEquals("1.5.0", request.getHeader("appvr"));
        String time = request.getHeader("HDR-Device-Time");
        assertEquals(SignUtil.sign(time), request.getHeader("HDR-Sign"));
    }

    @Test
    public void kickOffRetBroadcastsForceOfflineAndOtherFailuresReportTheBody() throws Exception {
        server.setRet(LocalApiServer.GLOBAL_CONFIG, 1004);
        send(LocalApiServer.GLOBAL_CONFIG, false);
        server.setRet(LocalApiServer.GLOBAL_CONFIG, 7);
        send(LocalApiServer.GLOBAL_CONFIG, false);
        send("/api/v1/missing", false);

        assertEquals("failed:null", outcomes.get(0));
        assertEquals("failed:7", outcomes.get(1));
        assertEquals("failed:null", outcomes.get(2));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.lemon.faceu.action.force_offline", sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra("mainactivity:kickoff", false));
    }

    private static SceneRecord waitFor(SceneStorage storage, long id, int retries) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            SceneRecord record = storage.getRecord(id);
            if (record == null || (record.getStatus() == 2 && record.getRetryCount() == retries)) {
                return record;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("record " + id + " did not settle");
    }

    @Test
    public void failedSceneIsStoredThenResentUntilItSucceeds() throws Exception {
        SceneStorage storage = AppContainer.getInstance().getLoginInfo().getSceneStorage();
        final CountDownLatch answered = new CountDownLatch(1);
        server.setRet(LocalApiServer.GLOBAL_CONFIG, 1004);
        AppContainer.getInstance().getSceneDispatcher().enqueue(
                new Scene(url(LocalApiServer.GLOBAL_CONFIG), new JSONObject(), null),
                new Scene.SceneListener() {
                    @Override
                    public void onSuccess(Scene scene, JSONObject data) {
                    }

                    @Override
                    public void onFailed(Scene scene, JSONObject data) {
                        answered.countDown();
                    }
                });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        List<Long> ids = storage.getIdsByStatus(2);
        assertEquals(1, ids.size());
        long id = ids.get(0);

        SceneResender resender = new SceneResender();
        resender.resendFailedScenes();
        assertEquals(1, waitFor(storage, id, 1).getRetryCount());

        server.setRet(LocalApiServer.GLOBAL_CONFIG, 0);
        resender.resendFailedScenes();
        assertNull(waitFor(storage, id, -1));
        assertEquals(3, server.getRequests(LocalApiServer.GLOBAL_CONFIG).size());
    }

    @Test
    public void sceneRetriedMoreThanThreeTimesIsDroppedUnsent() throws Exception {
        SceneStorage storage = AppContainer.getInstance().getLoginInfo().getSceneStorage();
        SceneRecord record = new SceneRecord();
        record.setStatus(2);
        record.setRetryCount(4);
        long id = storage.insert(record);
        assertNotNull(storage.getRecord(id));

        new SceneResender().resendFailedScenes();
        assertNull(storage.getRecord(id));
        assertTrue(server.getRequests(LocalApiServer.GLOBAL_CONFIG).isEmpty());
    }

    @Test
    public void storedSceneWhoseJsonDoesNotParseIsSentWithTheCommonFields() throws Exception {
        SceneStorage storage = AppContainer.getInstance().getLoginInfo().getSceneStorage();
        SceneResender.SerializedScene scene = new SceneResender.SerializedScene();
        scene.sceneName = "";
        scene.jsonData = "not json";
        scene.url = url(LocalApiServer.GLOBAL_CONFIG);
        SceneRecord record = new SceneRecord();
        record.setStatus(2);
        record.setData(new MessagePack().write(scene));
        long id = storage.insert(record);

        new SceneResender().resendFailedScenes();
        assertNull(waitFor(storage, id, -1));
        assertEquals("zh", server.getRequests(LocalApiServer.GLOBAL_CONFIG).get(0).body.getString("lan"));
    }
}
