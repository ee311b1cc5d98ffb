package com.draletro.beauty.gallery;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings the phone's gallery up to date with the app's photo folder (PathConfig.cameraDir):
 * prepare lists the files there, start has the media scanner index them. The callback runs on the
 * main thread: onUpdateSuccess(true) when there was nothing to index, onUpdateFailed when the
 * folder can't be read.
 */
public class GalleryUpdater {
    private static final String TAG = "GalleryUpdater";

    public interface UpdateCallback {
        void onUpdateSuccess(boolean cache);

        void onUpdateFailed();
    }

    private final UpdateCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> paths;

    public GalleryUpdater(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Must run before start: start with paths never prepared sees null and reports a failure.
     */
    public void prepare() {
        File[] files = new File(PathConfig.cameraDir).listFiles();
        // listFiles gives null when the folder is missing or can't be read; start then reports
        // onUpdateFailed.
        if (files == null) {
            paths = null;
            return;
        }
        paths = new ArrayList<>();
        for (File file : files) {
            // Subfolders are skipped; only files directly in the folder are scanned.
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    public void start() {
        if (paths == null) {
            Logger.w(TAG, "can't read %s", PathConfig.cameraDir);
            post(false, false);
            return;
        }
        if (paths.isEmpty()) {
            post(true, true);
            return;
        }
        final int total = paths.size();
        MediaScannerConnection.scanFile(AppContainer.getInstance().getContext(),
                paths.toArray(new String[total]), null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    // The scanner calls back once per path, possibly on its own thread. The lock
                    // keeps the count exact, so only the call that reaches total posts. For
                    // example, with 3 files the third callback posts.
                    int scanned = 0;

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        synchronized (this) {
                            scanned++;
                            if (scanned < total) {
                                return;
                            }
                        }
                        // Success is posted even when a path's uri is null.
                        post(true, false);
                    }
                });
    }

    /**
     * Both results go to the callback on the main thread.
     */
    private void post(final boolean success, final boolean cache) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onUpdateSuccess(cache);
                } else {
                    callback.onUpdateFailed();
                }
            }
        });
    }
}
