/*
 * Drives the in-app upgrade from a server JSON payload to an installed APK, keeping all state in
 * statics and app settings. handleUpgradeInfo parses the payload and records it. For a force
 * upgrade it sends an ordered broadcast; otherwise it sets a red dot and, depending on the stored
 * dialog type and the auto-download setting, either announces an APK already on disk or starts a
 * download. download relays progress to a one-shot UpgradeCallback and posts an UpdateResultEvent
 * when it succeeds. installApk checks the file's MD5 before launching the installer.
 * notifyIfApkExists reads the apkPath that handleUpgradeInfo sets, so that order matters.
 */
package com.lemon.faceu.common.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.lemon.faceu.common.cache.FileUriHelper;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.compatibility.CompatUtil;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.UpdateResultEvent;
import com.lemon.faceu.common.download.DownloadCallback;
import com.lemon.faceu.common.download.DownloadManager;
import com.lemon.faceu.common.reddot.RedDotManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UpgradeManager {
    public final static String TAG = UpgradeManager.class.getSimpleName();
    /**
     * Set by handleUpgradeInfo for each payload. Read by notifyIfApkExists, where new File(null)
     * would throw if it had never been set.
     */
    private static String apkPath;

    /**
     * mkdir creates only the last directory level, so the parent of upgradeDir must already exist.
     * A failed mkdir is ignored.
     */
    public static void ensureDirExists()
    {
        File downUrlFile = new File(PathConfig.upgradeDir);
        if (!downUrlFile.exists()) {
            downUrlFile.mkdir();
        }
    }


    public static void sendUpgradeEvent(String jsonString) {
        Logger.d(TAG, "send upgrade event content = %s", jsonString);
        UpdateResultEvent event = new UpdateResultEvent();
        event.result = jsonString;
        EventBus.getInstance().post(event);
    }

    /**
     * Returns true and posts the payload when the APK at apkPath is already on disk, which lets
     * the caller skip a new download.
     */
    private static boolean notifyIfApkExists(JSONObject jsonObject) {
        ensureDirExists();
        File pkgFile = new File(apkPath);

        if (pkgFile.exists()) {
            sendUpgradeEvent(jsonObject.toString());
            return true;
        }
        return false;
    }

    /**
     * One-shot listener: download clears it after reporting success or failure, so a caller must
     * set it again before each download it wants to observe.
     */
    private static UpgradeCallback callback;

    private static boolean skipNextUpgrade = false;

    /**
     * True while a transfer started by download is running. Both onSuccess and onFailed clear it.
     */
    private static AtomicBoolean downloading = new AtomicBoolean(false);

    public static AtomicBoolean getDownloading() {
        return downloading;
    }

    public static void setCallback(UpgradeCallback cb) {
        callback = cb;
    }

    /**
     * A warnType of 2 marks a forced upgrade. A null info or any other value counts as optional.
     */
    public static boolean isForceUpgrade(UpgradeInfo info) {
        return info != null && info.warnType == 2;
    }

    public static void handleUpgradeInfo(JSONObject jsonObject) {

        Logger.d(TAG, "upgrade info msg = %s", jsonObject.toString());
        UpgradeInfo info = new UpgradeInfo();
        info.fromJson(jsonObject);
        // The version becomes the file name beauty_<version>.apk. An empty path means
        // apkPathForVersion rejected the version, and processing stops before anything is stored.
        apkPath = apkPathForVersion(info.version);
        if (TextUtils.isEmpty(apkPath)) {
            Logger.d(TAG, "invalid upgrade version = %s", info.version);
            return;
        }

        // Only a payload whose trimmed version differs from the stored one, or arrives when
        // nothing is stored, resets the record and saves new JSON. The length check above 2 skips
        // an empty object such as {}.
        if (!isSameVersionRecorded(info)) {
            clearRecord();
            if (jsonObject != null && jsonObject.toString().length() > 2) {
                saveUpgradeInfo(jsonObject.toString());
            }
        }

        if (skipNextUpgrade) {
            skipNextUpgrade = false;
            return;
        }

        // Force path: the upgrade state goes back to 0 and the full JSON travels in the ordered
        // broadcast, together with logout_from 1.
        if (isForceUpgrade(info)) {
            Logger.d(TAG, "force upgrade!");
            setUpgradeState(0);
            Intent intent = new Intent();
            intent.setAction("com.lemon.faceu.action.force_offline");
            intent.putExtra("mainactivity:upgrade", true);
            intent.putExtra("upgrade_arg", jsonObject.toString());
            intent.putExtra("logout_from", 1);
            AppContainer.getInstance().getContext().sendOrderedBroadcast(intent, null);
        } else {
            RedDotManager.getInstance().setRedDot("KEY_SETTING_VERSION_UPDATE", true);
            // A stored dialog type of 4 stops here, after the red dot is set. Otherwise the force
            // state is reset. A download starts only when no APK is on disk yet and the
            // auto-download setting equals 1.
            if (!UpgradeManager.isRemindDialogType()) {
                UpgradeManager.setForceUpdateState(0);
                Logger.d(TAG, "remind upgrade!");
                if (!notifyIfApkExists(jsonObject) && CompatUtil.getAutoDownloadType() == 1) {
                    UpgradeManager.download(info, apkPath, jsonObject.toString());
                }
            }
        }
    }

    public interface UpgradeCallback {
        void onProgress(float precent);

        void onResult(boolean success);
    }

    /**
     * Starts nothing while downloading is set, and info must be non-null. On success the callback
     * gets result true and then progress 1, and non-force upgrades with a payload also set upgrade
     * state 1 and post the event. On failure only the callback hears about it.
     */
    public static void download(final UpgradeInfo info, String downloadPath, final String jsonString) {
        if (!downloading.get()) {
            downloading.set(true);
            Logger.d(TAG, "" + downloadPath);
            DownloadManager.getInstance().download(info.downloadUrl, downloadPath, new DownloadCallback() {
                @Override
                public void onSuccess(String url, String localPath) {
                    downloading.set(false);
                    Logger.d(TAG, "onSuccess url = %s", url);
                    if (callback != null) {
                        callback.onResult(true);
                        callback.onProgress(1f);
                        callback = null;
                    }

                    if (!isForceUpgrade(info) && !TextUtils.isEmpty(jsonString)) {
                        setUpgradeState(1);
                        sendUpgradeEvent(jsonString);
                    }
                }

                @Override
                public void onProgress(float precent) {
                    Logger.d(TAG, "precent = %.2f", precent);
                    if (callback != null) {
                        callback.onProgress(precent);
                    }
                }

                @Override
                public void onFailed(String url) {
                    downloading.set(false);
                    Logger.d(TAG, "onFailed url = %s", url);
                    if (callback != null) {
                        callback.onResult(false);
                        callback = null;
                    }
                }
            });
        }
    }

    /**
     * Does nothing in the background or when either argument is empty. TextUtils.equals is an
     * exact string comparison, so the MD5 must match case included. On a mismatch the whole
     * upgrade directory is deleted, so notifyIfApkExists later finds nothing.
     */
    public static void installApk(boolean isForeground, String localApkPath, String webmd5) {
        if (!isForeground) {
            Logger.d(TAG, "isAppOnForeground!!!");
            return;
        }
        if (TextUtils.isEmpty(localApkPath) || TextUtils.isEmpty(webmd5)) {
            Logger.i(TAG, "upgrade failure because apk or md5 is null!");
            return;
        }

        String localMd5 = FileUtils.getFileMd5(localApkPath);

        if (TextUtils.isEmpty(localMd5) || !TextUtils.equals(localMd5, webmd5)) {
            Logger.d(TAG, "apk md5 check failure !!!" + localApkPath);

            Logger.d(TAG, "webmd5 = %s,localMd5 = %s", webmd5, localMd5);
            FileUtils.deleteDir(PathConfig.upgradeDir);
            return;
        }

        Logger.d(TAG, "apk md5 check success md5 =%s ", localMd5);

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android N on, the receiving installer gets read and write permission on the URI set
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        installIntent.setDataAndType(FileUriHelper.getUriForFile(new File(localApkPath)), "application/vnd.android.package-archive");
        AppContainer.getInstance().getContext().startActivity(installIntent);
    }

    /**
     * Like setUpgradeState and setDialogShowType, writes one settings key and flushes straight
     * after it.
     */
    public static void setForceUpdateState(int state) {
        Logger.d(TAG, "update force update state =%d", state);
        AppContainer.getInstance().getSettings().setInt(38, state);
        AppContainer.getInstance().getSettings().flush();
    }

    /**
     * Key 42 becomes 1 after a successful optional download, and 0 on a force upgrade or in
     * clearRecord.
     */
    public static void setUpgradeState(int state) {
        AppContainer.getInstance().getSettings().setInt(42, state);
        AppContainer.getInstance().getSettings().flush();
    }

    /**
     * Key 40 reads -100 when it was never stored, which counts as due. Otherwise the check is due
     * once the current time in milliseconds passes the stored value, for example 0 after
     * clearRecord.
     */
    public static boolean shouldCheckUpgrade() {
        long lastCheckTime = AppContainer.getInstance().getSettings().getLong(40, -100);
        return lastCheckTime == -100 || (System.currentTimeMillis() - lastCheckTime) > 0;
    }

    public static void setDialogShowType(int type) {
        Logger.d(TAG, "set upgrade dialog show type = %d", type);
        AppContainer.getInstance().getSettings().setInt(41, type);
        AppContainer.getInstance().getSettings().flush();
    }

    /**
     * Only type 4 counts as the remind type. A missing key reads as 5 and clearRecord writes 0, so
     * neither one blocks the remind path in handleUpgradeInfo.
     */
    public static boolean isRemindDialogType() {
        int dialogShowType = AppContainer.getInstance().getSettings().getInt(41, 5);
        Logger.d(TAG, "get upgrade dialog show type = %d", dialogShowType);
        return dialogShowType == 4;
    }

    /**
     * Acts only when the "data" preferences hold is_old equal to "1". When it acts, it deletes the
     * upgrade directory and zeroes the force state, the stored JSON, keys 40 and 41, and the
     * upgrade state.
     */
    public static void clearRecord() {
        SharedPreferences sp = AppContainer.getInstance().getContext().getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
        if (!TextUtils.equals("1", sp.getString("is_old", ""))) {
            return;
        }

        Logger.d(TAG, "clear upgrade record!");
        FileUtils.deleteDir(PathConfig.upgradeDir);
        setForceUpdateState(0);
        saveUpgradeInfo("");
        AppContainer.getInstance().getSettings().setLong(40, 0);
        AppContainer.getInstance().getSettings().setInt(41, 0);
        setUpgradeState(0);
        AppContainer.getInstance().getSettings().flush();
    }

    /**
     * Returns the same path handleUpgradeInfo would derive. Empty, malformed or version-less
     * content gives an empty string.
     */
    public static String buildApkPathFromJson(String content) {
        UpgradeInfo info = new UpgradeInfo();
        info.parse(content);
        if (!TextUtils.isEmpty(info.version)) {
            return apkPathForVersion(info.version);
        } else {
            return "";
        }
    }

    /**
     * Version 1.2 gives beauty_1.2.apk, which equals its own File name and maps to
     * upgradeDir/beauty_1.2.apk. Version a/b gives beauty_a/b.apk, whose File name is b.apk, so
     * the result is empty.
     */
    private static String apkPathForVersion(String version) {
        String fileName = "beauty_" + version + ".apk";
        if (!fileName.equals(new File(fileName).getName())) {
            return "";
        }
        return PathConfig.upgradeDir + "/" + fileName;
    }

    /**
     * Key 39 holds the last recorded payload. Storing an empty string, as clearRecord does, makes
     * isSameVersionRecorded return false.
     */
    public static void saveUpgradeInfo(String content) {
        AppContainer.getInstance().getSettings().setString(39, content);
        AppContainer.getInstance().getSettings().flush();
    }

    public static String loadUpgradeInfo() {
        return AppContainer.getInstance().getSettings().getString(39);
    }

    /**
     * Versions are compared after trimming, so " 1.2" equals "1.2". An empty record, a null
     * argument or an empty version on either side counts as different.
     */
    private static boolean isSameVersionRecorded(UpgradeInfo tempInfo) {
        String s = UpgradeManager.loadUpgradeInfo();
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        if (tempInfo == null) {
            return false;
        }

        UpgradeInfo info = new UpgradeInfo();
        info.parse(s);
        String version = info.version;
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(tempInfo.version)) {
            return false;
        }

        return TextUtils.equals(version.trim(), tempInfo.version.trim());
    }


}
