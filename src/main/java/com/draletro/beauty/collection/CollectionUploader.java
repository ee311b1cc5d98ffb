/*
 * Decides, from server settings and a random draw, whether a captured bitmap may be collected,
 * then downscales it to a JPEG in a temp directory and uploads it. saveInBackground hands the
 * bitmap to a worker task, so the scaling and file writing in saveAndUpload happen off the
 * caller's thread. uploadWithToken first requests an upload key and token asynchronously, and only
 * the success callback of that request starts the upload through UploadManager. Each upload
 * callback deletes the temporary JPEG, whether the upload succeeded or not. isUploadAllowed is not
 * checked inside saveAndUpload, so gating is up to the caller.
 */
package com.draletro.beauty.collection;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lemon.faceu.common.net.upload.UploadCallback;
import com.lemon.faceu.common.net.upload.UploadManager;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.compatibility.CompatUtil;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.cache.FileHelper;
import com.lemon.faceu.common.scene.QiniuTokenScene;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class CollectionUploader {

    private static final String TAG = CollectionUploader.class.getSimpleName();

    /**
     * True only when both switches read 1, the random draw falls inside the sample and the network
     * matches; && short-circuits, so the draw is taken only when both switches are on.
     */
    public static boolean isUploadAllowed() {
        return isCollectionConfigOn() && isUploadConfigOn() && isInSampleRange() && isNetworkMatched();
    }

    private static boolean isCollectionConfigOn() {
        return AppContainer.getInstance().getUserInfo().getSettings().getInt(20154, 0) == 1;
    }

    private static boolean isUploadConfigOn() {
        return AppContainer.getInstance().getUserInfo().getSettings().getInt(20148, 0) == 1;
    }

    /**
     * Samples rate out of sum. With rate 5 and sum 100, nextInt() % 100 lies in -99..99, abs gives
     * 0..99 and adding one gives 1..100, so roughly 5 in 100 calls pass. A rate below 1 rejects
     * without drawing.
     */
    private static boolean isInSampleRange() {
        int rate = AppContainer.getInstance().getUserInfo().getSettings().getInt(20149, 0);
        int sum = AppContainer.getInstance().getUserInfo().getSettings().getInt(20152, 100);
        if (rate < 1) {
            return false;
        }

        int randomNum = Math.abs(new Random().nextInt() % sum) + 1;
        Logger.d(TAG, "randomNum:" + randomNum);
        return randomNum > 0 && randomNum <= rate;
    }

    private static boolean isNetworkMatched() {
        // The setting defaults to wifi. The value all accepts any network; otherwise the current
        // type must equal the setting exactly. Only the all comparison trims the setting.
        String allowedNetworkType = AppContainer.getInstance().getUserInfo().getSettings().getString(20150, "wifi");
        String currentNetworkType = CompatUtil.getNetworkType();
        // An empty current type rejects even when the setting is all.
        if (TextUtils.isEmpty(currentNetworkType)) {
            return false;
        }
        if (TextUtils.equals("all", allowedNetworkType.trim()) || TextUtils.equals(allowedNetworkType, currentNetworkType)) {
            return true;
        }
        return false;
    }

    public static void saveAndUpload(Bitmap bitmap){
        // A null bitmap does nothing, and a null file from compressToFile starts no upload.
        if (bitmap != null) {
            File file = compressToFile(bitmap);
            FileHelper.scanFile(file);
            if (file != null) {
                uploadWithToken(file.getAbsolutePath());
            }
        }
    }

    /**
     * The token request is asynchronous and the upload starts inside its callback; when the token
     * request fails, only a warning is logged and the JPEG stays on disk.
     */
    private static void uploadWithToken(final String filePath) {
        QiniuTokenScene fetcher = new QiniuTokenScene(
                new QiniuTokenScene.QiniuTokenCallback() {

                    @Override
                    public void onTokenReady(boolean success, String uploadKey, String uploadToken, String downloadUrl) {
                        if (success) {
                            UploadInfo info = new UploadInfo();
                            info.filePath = filePath;
                            info.fileKey = uploadKey;
                            info.fileUrl = downloadUrl;
                            info.token = uploadToken;
                            uploadCollectionInfo(info);
                        } else {
                            Logger.w(TAG, "failed to get token");
                        }
                    }
                });
        fetcher.start();
    }


    private static void uploadCollectionInfo(final CollectionUploader.UploadInfo uploadInfo) {
        UploadManager manager = UploadManager.get();
        // Uploads the file under the returned key with the returned token. All three callbacks log
        // and delete the local file, so nothing remains on disk for a later attempt.
        manager.upload(0, uploadInfo.filePath, uploadInfo.fileKey, uploadInfo.token, null,
                new UploadCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Logger.d(TAG, "upload collection info success to QiNiu " + s);
                        FileUtils.deleteFile(uploadInfo.filePath);
                    }

                    @Override
                    public void onTokenOverdue(String s) {
                        Logger.w(TAG, "upload collection info failure because TokenOverdue " + s);
                        FileUtils.deleteFile(uploadInfo.filePath);
                    }

                    @Override
                    public void onUnknownError(String s) {
                        Logger.w(TAG, "upload collection info failure because unknow errer " + s);
                        FileUtils.deleteFile(uploadInfo.filePath);
                    }
                }, null);
    }

    private static File compressToFile(Bitmap bitmap) {
        File result = null;
        try {
            File file = new File(PathConfig.collTempDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            int nWidth = bitmap.getWidth();
            int nHeight = bitmap.getHeight();
            // Halves both sides together until either is below 1024, which keeps the aspect ratio.
            // For example, 4000x3000 becomes 2000x1500, then 1000x750, and stops because 1000 <
            // 1024. A 3000x800 image is kept at full size because its height is already below
            // 1024.
            while (nWidth >= 1024 && nHeight >= 1024) {
                nWidth >>= 1;
                nHeight >>= 1;
            }
            Bitmap tempBmp = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);
            // The file is named by the current time in milliseconds and written as JPEG at quality
            // 95.
            result = new File(PathConfig.collTempDir + "/" + System.currentTimeMillis() + ".jpg");
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(result));
            tempBmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static void saveInBackground(final Bitmap bitmap){
        // Runs saveAndUpload as a background task named collection thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveAndUpload(bitmap);
            }
        },"collection thread");
    }

    /**
     * Carries the token request's results to the upload step; uploadCollectionInfo reads filePath,
     * fileKey and token.
     */
    private static class UploadInfo {
        private String filePath;
        private String fileKey;
        private String fileUrl;
        private String token;
    }
}
