/*
 * Retries requests kept in scene storage with status 2. resendFailedScenes runs through
 * TaskExecutor, either from scheduleResend or when a network-state event reports nonzero progress.
 * It deletes records retried more than three times or whose MessagePack payload cannot be read.
 * Other records are re-enqueued on the shared dispatcher and marked status 1. SceneResendCallback
 * then deletes the record on success, or sets it back to status 2 with one more retry counted.
 */
package com.lemon.faceu.common.scene;

import com.lemon.faceu.common.event.NetworkStateChangeEvent;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.SceneRecord;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;

import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

public class SceneResender extends EventListener {

    public void scheduleResend() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                resendFailedScenes();
            }
        }, "resend_failed_scene");
    }

    @Message
    public static class SerializedScene {
        @Index(0) public String sceneName;
        @Index(1) public String jsonData;
        @Index(2) public String url;
    }

    void sendScene(String url, String scene,
            JSONObject obj, long id) {
        Scene sendScene = new Scene(url, obj, null);
        AppContainer.getInstance().getSceneDispatcher().enqueue(sendScene, new SceneResendCallback(id, obj));
    }

    static class SceneResendCallback implements Scene.SceneListener {

        /**
         * -1 means no stored record is bound; onSuccess then returns at once without deleting
         * anything.
         */
        long sceneId = -1;
        JSONObject data;

        public SceneResendCallback(long bindId, JSONObject obj) {
            sceneId = bindId;
            this.data = obj;
        }

        @Override
        public void onSuccess(Scene scene, JSONObject data) {
            if (-1 == sceneId) {
                return;
            }

            JSONObject centerData = data.optJSONObject("data");
            String fuid = null;

            if (null != this.data) {
                fuid = this.data.optString("fuid");
            }

            if (centerData != null && !CommonUtil.isNullOrEmpty(fuid)) {
                // Only a chatvr of 4 updates the contact. For example, a request body with fuid
                // "abc" and a reply data of {"chatvr":"4"} sets contact abc's chat version to 4.
                int chatVr = CommonUtil.parseInt(centerData.optString("chatvr"));

                if (chatVr == 4) {
                    AppContainer.getInstance().getLoginInfo().getContactsDb().updateChatVersion(
                            fuid,
                            chatVr);
                }
            }

            // Deleting the record on success keeps later passes from sending it again.
            AppContainer.getInstance().getLoginInfo().getSceneStorage().delete(sceneId);
        }

        @Override
        public void onFailed(Scene scene, JSONObject data) {
            // A failure sets the status back to 2 and adds one to the retry count, so it counts
            // toward the limit checked in resendFailedScenes.
            SceneRecord record = AppContainer.getInstance().getLoginInfo().getSceneStorage().getRecord(sceneId);
            record.setStatus(2);
            record.setRetryCount(record.getRetryCount() + 1);
            AppContainer.getInstance().getLoginInfo().getSceneStorage().update(record, 24);
        }

    }

    void resendFailedScenes() {
        List<Long> idList = AppContainer.getInstance().getLoginInfo().getSceneStorage().getIdsByStatus(2);

        for (int i = 0; i < idList.size(); ++i) {

            SceneRecord record = AppContainer.getInstance().getLoginInfo().getSceneStorage().getRecord(idList.get(i));

            // Records with retry counts 0 to 3 are resent; at count 4 the record is deleted
            // without sending.
            if (record.getRetryCount() > 3) {
                AppContainer.getInstance().getLoginInfo().getSceneStorage().delete(idList.get(i));
                continue;
            }

            // A record that another pass set to 1 after the id list was read is skipped, so it is
            // not sent twice.
            if (record.getStatus() != 1) {
                SerializedScene scene = null;
                JSONObject jsonData = null;

                try {
                    scene = new MessagePack().read(record.getData(), SerializedScene.class);
                    jsonData = new JSONObject(scene.jsonData);
                } catch (Exception e) {
                    Logger.e("InaudiblySceneSender", "deserialize failed, "
                            + e.getMessage());
                }

                // If the MessagePack read fails the record is deleted; if only the JSON parse
                // fails, scene is set and the request is sent with a null body.
                if (scene == null) {
                    AppContainer.getInstance().getLoginInfo().getSceneStorage().delete(idList.get(i));
                } else {
                    sendScene(scene.url, scene.sceneName, jsonData, idList.get(i));
                    // Status 1 keeps this record out of later passes until its callback sets it
                    // back to 2 or deletes it.
                    AppContainer.getInstance().getLoginInfo().getSceneStorage().updateStatus(idList.get(i), 1);
                }
            }
        }

    }

    @Override
    public boolean onEvent(Event event) {
        NetworkStateChangeEvent networkEvent = (NetworkStateChangeEvent) event;

        // Only events with nonzero progress start a resend pass.
        if (networkEvent.progress != 0) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    resendFailedScenes();
                }
            }, "resend_failed_scene");
        }

        return false;

    }

}
