/*
 * Clears stale app data when start() runs: after confirming external storage is mounted, it
 * deletes image-message files and all download files, purges old logs at most once per day,
 * removes old resource directories while a one-time flag is unset, empties the temp directory and
 * two effect caches, turns ads on or off from a stored setting, and expires stories. The daily log
 * check stores its time in user setting 20020, so it persists across restarts, while the image
 * pass keeps its time in the static lastImageCleanTime, which resets whenever the process
 * restarts.
 */
package com.draletro.beauty.data;

import android.os.Environment;

import com.a.a.a.a.cleaner.EffectCleanerKt;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.effect.EffectDbAdapter;
import com.lemon.faceu.common.resource.DownloadTask;
import com.lemon.faceu.common.resource.ResourceInfo;
import com.lemon.faceu.common.storage.AutoUpdateStorage;
import com.lemon.faceu.common.storage.UserInfo;
import com.lemon.faceu.common.storage.UserUtils;
import com.lemon.faceu.sdk.utils.DateUtils;
import com.lemon.faceu.sdk.utils.DiskUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.advertisement.AdManager;

import java.io.File;
import java.util.Date;
import java.util.List;

public class BackgroundCleaner {

    /**
     * Starts at 0, so the first image pass in a process runs as soon as ScreenUtils reports a time
     * above 86,400,000.
     */
    static long lastImageCleanTime = 0;

    public void start() {

        // Returning here skips every later step, including the ad toggle and story expiry.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logger.i("BackgroundTask", "sdcard is not mount");
            return;
        }

        deleteExpiredImages();
        clearDownloadedFiles();

        // 20020 周期性的检查清理log
        long lLastTime = AppContainer.getInstance().getUserStorage().getSettings().getLong(20020, 0);

        // 1000*60*60*24 is 86,400,000 ms, one day; the new time is saved before the purge, so a
        // purge that throws still waits a full day before the next try.
        if (System.currentTimeMillis() - lLastTime > 1000 * 60 * 60 * 24) {
            AppContainer.getInstance().getUserStorage().getSettings().setLong(20020, System.currentTimeMillis());
            deleteExpiredLogs();
        }

        // Flag 13 is set to 1 and flushed only after deleteOldResources returns, so a purge that
        // throws is retried on the next start.
        if (AppContainer.getInstance().getGlobalConfig().getInt(13, 0) == 0) {
            Logger.d("BackgroundTask", "first launch clear!");
            deleteOldResources();
            AppContainer.getInstance().getGlobalConfig().setInt(13, 1);
            AppContainer.getInstance().getGlobalConfig().flush();
        }


        FileUtils.deleteDir(PathConfig.TEMP_DIR);
        EffectCleanerKt.clearAutoUpdateEffects(new AutoUpdateStorage(new EffectDbAdapter(AppContainer.getInstance().getCommonResDb())));
        EffectCleanerKt.clearDownLineEffects(AppContainer.getInstance().getEffectStorage());

        // Only a stored 1 enables ads; the default 0 or any other value disables them.
        if (AppContainer.getInstance().getUserStorage().getSettings().getInt(20085, 0) == 1) {
            AdManager.getInstance().enable();
        } else {
            AdManager.getInstance().disable();
        }

        Logger.i("BackgroundTask", "delete story count: " + AppContainer.getInstance().getUserStorage().getStoryStorage().deleteExpiredStories());
    }

    /**
     * Keeps files whose names match neither pattern or yield no date from DateUtils; the age limit
     * is 1000*60*10*60*12 = 432,000,000 ms, which is five days.
     */
    void deleteExpiredLogs() {

        File file = new File(PathConfig.logsDir);
        File[] listFiles = file.listFiles();
        if (null != listFiles) {
            for (File f : listFiles) {

                String filename = f.getName();
                if ((filename.startsWith("Fu") && filename.endsWith(".flog")) || filename.endsWith(".xlog")) {
                    Date d = DateUtils.parseDate("Fu", filename);
                    if (d != null
                            && (System.currentTimeMillis() - d.getTime() > (long) 1000 * 60 * 10 * 60 * 12)) {
                        boolean ret = f.delete();
                        Logger.d("BackgroundTask", "delete log file %s, result: %b", filename, ret);
                    }
                }
            }
        }
    }

    /**
     * Deletes the file of every listed image message, not only old ones; a record without a user
     * id then loses its row, and is counted only if this pass deleted its file, while a record
     * with a user id keeps its row even though its file is gone.
     */
    void deleteExpiredImages() {

        long mNowTime = ScreenUtils.getCurrentTime();
        Logger.d("BackgroundTask", "go background callback, delimg, mLastTime:%d, mNowTime:%d", lastImageCleanTime,
                mNowTime);

        if ((mNowTime - lastImageCleanTime) > (long) 1000 * 60 * 60 * 24) {
            // Set before the loop, so a failure inside it still blocks another pass for a day.
            lastImageCleanTime = mNowTime;

            int iDelCount = 0;
            List<UserInfo> imgMsgInfos = AppContainer.getInstance().getUserStorage().getImageMsgStorage().getImageMsgs();

            for (int i = 0; i < imgMsgInfos.size(); i++) {

                Logger.d("BackgroundTask", "delimg, imglocalid:%d, filepath:%s",
                        imgMsgInfos.get(i).getLocalId(), imgMsgInfos.get(i).getFilePath());
                File file = new File(imgMsgInfos.get(i).getFilePath());

                if (file.isFile()) {
                    if (file.delete()) {
                        if (UserUtils.hasUserId(imgMsgInfos.get(i))) {
                            // customer chat msg
                            Logger.d("BackgroundTask", "img msg is customer msg ,have no use for delete");
                            continue;
                        } else {
                            AppContainer.getInstance().getUserStorage().getImageMsgStorage().delete(imgMsgInfos.get(i).getLocalId());
                            iDelCount++;
                        }
                    }
                }

                if (!file.exists()) {
                    if (UserUtils.hasUserId(imgMsgInfos.get(i))) {
                        // customer chat msg
                        Logger.d("BackgroundTask", "img msg is customer msg ,have no use for delete");
                    } else {
                        AppContainer.getInstance().getUserStorage().getImageMsgStorage().delete(imgMsgInfos.get(i).getLocalId());
                    }
                }
            }
            Logger.d("BackgroundTask", "delimg, finish, count:%d", iDelCount);
        }
    }

    /**
     * Only state-0 resources lose their directory, e.g. id 12 with version 3 maps to RESOURCE_DIR
     * + "/12_3"; the stored records themselves stay.
     */
    void deleteOldResources() {
        List<ResourceInfo> resList = AppContainer.getInstance().getResourceStorage().getAll();
        for (ResourceInfo res : resList) {
            if (res.getState() != 0) {
                continue;
            }

            String dirPath = PathConfig.RESOURCE_DIR + "/" + res.getId() + "_" + res.getVersion();
            FileUtils.deleteDir(dirPath);
        }
    }

    /**
     * Both files of each task are deleted before the task records are removed; a null download
     * storage or an empty list does nothing.
     */
    void clearDownloadedFiles() {
        if (AppContainer.getInstance().getDownloadStorage() != null) {
            List<DownloadTask> list = AppContainer.getInstance().getDownloadStorage().getAll();
            if (list.size() > 0) {
                for (DownloadTask des : list) {
                    DiskUtils.deleteFile(des.getSavePath());
                    DiskUtils.deleteFile(des.getTempPath());
                }
                AppContainer.getInstance().getDownloadStorage().deleteAll(list);
            }
        }
    }
}
