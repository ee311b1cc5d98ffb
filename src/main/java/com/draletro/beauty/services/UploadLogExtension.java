/*
 * Handles remote logging commands carried in messages: "m" set to "1" queues and uploads a log
 * request, and "2" changes the Logger level. It marks the result handled and not saved to storage,
 * then returns false, so NewMsgListener stores the message with type -1.
 */
package com.draletro.beauty.services;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.ChatMsg;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basisplatform.log.LogUploader;
import com.draletro.beauty.services.MsgExtensionRegistry.ExtensionResult;
import com.draletro.beauty.services.MsgExtensionRegistry.MsgExtension;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;

public class UploadLogExtension implements MsgExtension {

    @Override
    public boolean handle(ChatMsg msgObj, JSONObject json, ExtensionResult result) {
        result.state = ExtensionResult.STATE_HANDLED;
        result.saveToStorage = false;
         try {
            // A missing "m", or a missing field inside either helper, throws JSONException, which
            // is caught and logged here. Any other "m" value is ignored.
            String operType = json.getString("m");
            if (operType.equals("1")) {
                uploadLog(json);
            } else if (operType.equals("2")) {
                handleLogLevel(json);
            }
        } catch (JSONException e) {
            Logger.e("UploadLogMsgExtension", "JSONException on preAdd Log msg, " + e.getMessage());
        }
        return false;
    }

    /**
     * "verbose", "debug", "info" and "error" map to levels 0, 1, 2 and 4. Any other string leaves
     * the level unchanged.
     */
    void handleLogLevel(JSONObject json) throws JSONException {
        String logLevel = json.getString("l");
        if ("verbose".equals(logLevel)) {
            Logger.setLogLevel(0);
        } else if ("debug".equals(logLevel)) {
            Logger.setLogLevel(1);
        } else if ("info".equals(logLevel)) {
            Logger.setLogLevel(2);
        } else if ("error".equals(logLevel)) {
            Logger.setLogLevel(4);
        }
    }

    /**
     * All five fields are required. One missing field throws before anything is serialized or
     * queued.
     */
    void uploadLog(JSONObject json) throws JSONException {
        LogUploader.LogInfo logRecord = new LogUploader.LogInfo();
        logRecord.timestamp = System.currentTimeMillis();
        logRecord.file = json.getString("f");
        logRecord.query = json.getString("q");
        logRecord.name = json.getString("n");
        logRecord.startDate = json.getString("sd");
        logRecord.version = json.getString("v");

        // The record is serialized with MessagePack and inserted into upload storage, and the
        // returned id is what LogUploader uploads. A failure in either step returns before any
        // upload.
        MessagePack pack = new MessagePack();
        long uid = 0;
        try {
            byte[] buffer = pack.write(logRecord);
            uid = AppContainer.getInstance().getLoginInfo().getUploadStorage().insert(1, buffer, 0);
        } catch (Exception e) {
            Logger.e("UploadLogMsgExtension", "convert message to byte array failed, " + e.getMessage());
            return;
        }

        LogUploader fileUpload = new LogUploader();
        fileUpload.upload(uid);
    }

    @Override
    public void onMsgSaved(String talkerId, long msgSrvId, long msgId) {
    }
}
