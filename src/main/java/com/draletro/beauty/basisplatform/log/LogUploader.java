package com.draletro.beauty.basisplatform.log;

import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.net.upload.UploadCallback;
import com.lemon.faceu.common.net.upload.UploadManager;
import com.lemon.faceu.common.storage.Payload;
import com.lemon.faceu.common.storage.PayloadPool;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.DateUtils;
import com.lemon.faceu.sdk.utils.Logger;

import org.msgpack.MessagePack;
import org.msgpack.annotation.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Uploads the app's log files for a stored log-upload task (type 1 in the user's upload store).
 * The task holds a packed LogRecord: the upload key and token, and the day from which the log
 * files (PathConfig.logsDir, named by date) are sent. They are zipped and uploaded; the task is
 * removed on success or when its token is overdue, and kept with status 1 otherwise, to be retried
 * when the network changes.
 */
public class LogUploader {
    private static final String TAG = "LogUploader";

    public interface Callback {
        void onFinish();
    }

    @Message
    public static class LogRecord {
        public long timestamp;
        public String logfileKey;
        public String qiniuToken;
        public String network;
        public String day;
        public String version;
    }

    /**
     * The remote log command's record ("f", "q", "n", "sd", "v"); it packs to the same layout as
     * LogRecord and is read back as one: file key, token, network, start day, version.
     */
    @Message
    public static class LogInfo {
        public long timestamp;
        public String file;
        public String query;
        public String name;
        public String startDate;
        public String version;
    }

    public void upload(long id) {
        upload(id, null);
    }

    /**
     * Every path ends in finish(callback), so a waiting caller hears back once per call.
     */
    public void upload(final long id, final Callback callback) {
        final PayloadPool store = AppContainer.getInstance().getLoginInfo().getUploadStorage();
        Payload payload = store.query(id);
        if (payload == null) {
            finish(callback);
            return;
        }
        LogRecord record;
        try {
            // An unreadable task is removed, or it would fail the same way on every retry.
            record = new MessagePack().read(payload.getData(), LogRecord.class);
        } catch (IOException e) {
            Logger.e(TAG, "can't read log task %d, %s", id, e.getMessage());
            store.remove(id);
            finish(callback);
            return;
        }

        // Named by task id in the cache dir, so two tasks never share a zip.
        final File zip = new File(AppContainer.getInstance().getContext().getCacheDir(), "log_" + id + ".zip");
        // A task with nothing to send, or whose packing failed, is dropped rather than retried.
        if (!packLogs(record.day, zip)) {
            Logger.i(TAG, "no log to upload for task %d", id);
            zip.delete();
            store.remove(id);
            finish(callback);
            return;
        }

        Logger.i(TAG, "upload log task %d, key: %s", id, record.logfileKey);
        UploadManager.get().upload(0, zip.getAbsolutePath(), record.logfileKey, record.qiniuToken, null,
                new UploadCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Logger.i(TAG, "log task %d uploaded", id);
                        store.remove(id);
                        zip.delete();
                        finish(callback);
                    }

                    @Override
                    public void onTokenOverdue(String s) {
                        Logger.w(TAG, "log task %d dropped, token overdue", id);
                        store.remove(id);
                        zip.delete();
                        finish(callback);
                    }

                    @Override
                    public void onUnknownError(String s) {
                        Logger.w(TAG, "log task %d failed, %s", id, s);
                        // Status 1 keeps the task for a retry; the zip still goes, since every
                        // upload call packs the logs anew.
                        store.updateStatus(id, 1);
                        zip.delete();
                        finish(callback);
                    }
                }, null);
    }

    /**
     * Zips the log files dated on or after day (yyyyMMdd; all of them when day can't be read).
     * False when there is none.
     */
    static boolean packLogs(String day, File zip) {
        File[] files = new File(PathConfig.logsDir).listFiles();
        if (files == null) {
            return false;
        }
        // A null from (no day, or one that does not parse) sets no lower bound.
        Date from = day == null ? null : DateUtils.parseDate("", day);
        int count = 0;
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Files whose name does not parse as a date are never sent.
                Date date = DateUtils.parseDate("Fu", file.getName());
                // before() is strict, so a file of the start day itself is sent.
                if (!file.isFile() || date == null || (from != null && date.before(from))) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Closed per file, also when a write fails.
                    in.close();
                }
                out.closeEntry();
                count++;
            }
            out.close();
            // Cleared once closed, so the catch closes the stream only when the loop or close()
            // failed.
            out = null;
        } catch (IOException e) {
            Logger.e(TAG, "pack logs failed, " + e.getMessage());
            CommonUtil.closeQuietly(out);
            // A partial zip stays on disk; upload deletes it.
            return false;
        }
        // A zip with no entries still counts as nothing to send.
        return count > 0;
    }

    static void finish(Callback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
