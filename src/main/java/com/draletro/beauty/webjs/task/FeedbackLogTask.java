/*
 * Reads a log file key and an upload token from the page's JSON and builds a log record around
 * them with a timestamp, a day string and fixed network and version fields. The record is
 * serialised with MessagePack and inserted through the login info's log uploader, and the id that
 * insert returns is then passed to a new LogUploader's upload. parseParams2 fills the two fields
 * that execute reads.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.text.TextUtils;

import com.draletro.beauty.basisplatform.log.LogUploader;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;

public class FeedbackLogTask extends WebJsTask {

    private String logfileKey;
    private String qiniuToken;

    public FeedbackLogTask(Activity activity, WebJsTask.TaskCallback callback) {
        super(activity, callback);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isSameAs(WebJsTask task) {
        return false;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void execute() {
        // optString yields "" for missing keys, so the upload runs when at least one key had a
        // non-empty value.
        if (!TextUtils.isEmpty(logfileKey) || !TextUtils.isEmpty(qiniuToken)) {
            uploadLog(logfileKey,qiniuToken);
        }
    }

    private void uploadLog(String key, String token) {
        LogUploader.LogRecord record = new LogUploader.LogRecord();
        record.timestamp = System.currentTimeMillis();
        record.logfileKey = key;
        record.qiniuToken = token;
        record.network = "wifi";
        // The day is eight digits, year then month then day, in the device's default time zone;
        // the locale only affects symbols.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String day = format.format(new Date());
        Logger.d("FeedBackUploadLog", "start day = %s", day);
        record.day = day;
        record.version = "1";

        MessagePack msgpack = new MessagePack();
        long taskId;
        try {
            // Serialising and inserting share one try, so any failure, including absent login
            // info, logs and returns before upload and no unset taskId is used.
            byte[] raw = msgpack.write(record);

            taskId = AppContainer.getInstance().getLoginInfo().getLogUploader().insert(
                    1, raw,0);

        } catch (Exception e) {
            Logger.e("FeedBackUploadLog", "convert message to byte array failed, " + e.getMessage());
            return;
        }
        LogUploader logUploader = new LogUploader();
        logUploader.upload(taskId);

    }

    @Override
    public void parseParams2(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Invalid JSON only prints the stack trace and leaves both fields as they were.
            logfileKey = jsonObject.optString("logfile_key");
            qiniuToken = jsonObject.optString("qiniu_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
