package com.draletro.beauty.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draletro.beauty.uimodule.view.TwoFaceImageView;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.download.DownloadCallback;
import com.lemon.faceu.common.download.DownloadManager;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.moru.cdfe.R;

import java.io.File;

/**
 * Puts a filter's two icons (normal and selected face) on a TwoFaceImageView: from the icon cache
 * in the filter folder when both are there, else downloaded into it first. The faces are set only
 * while the view still shows this filter (its filter_id_key tag); the callback is told either way,
 * on the main looper.
 */
public class FilterIconDownloader {

    public interface Callback {
        void onSuccess();

        void onProgress();

        void onFailure();
    }

    private final TwoFaceImageView imageView;
    private final long filterId;
    private final String url;
    private final String secondUrl;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Downloads still outstanding. Both downloads share one callback, so success waits for this
     * count to reach 0.
     */
    private int pending;
    /**
     * Set by the first failure, so onFailure is told only once and a later success shows nothing.
     */
    private boolean failed;

    public FilterIconDownloader(Context context, TwoFaceImageView imageView, long filterId, String url,
                                String secondUrl, Callback callback) {
        this.imageView = imageView;
        this.filterId = filterId;
        this.url = url;
        this.secondUrl = secondUrl;
        this.callback = callback;
    }

    public void start() {
        final String path = getCachePath(url);
        final String secondPath = getCachePath(secondUrl);
        boolean hasFirst = new File(path).exists();
        boolean hasSecond = new File(secondPath).exists();
        // When both icons are cached they are shown with no download and no onProgress.
        if (hasFirst && hasSecond) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showIcons(path, secondPath);
                    callback.onSuccess();
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress();
            }
        });
        pending = 0;
        if (!hasFirst) {
            pending++;
        }
        // When both URLs map to one cache file, that file is fetched and counted only once.
        if (!hasSecond && !secondPath.equals(path)) {
            pending++;
        }
        DownloadCallback downloadCallback = new DownloadCallback() {
            @Override
            public void onSuccess(String downloadUrl, String localPath) {
                pending--;
                if (pending == 0 && !failed) {
                    showIcons(path, secondPath);
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFailed(String downloadUrl) {
                if (!failed) {
                    failed = true;
                    callback.onFailure();
                }
            }
        };
        if (!hasFirst) {
            DownloadManager.getInstance().download(url, path, downloadCallback);
        }
        if (!hasSecond && !secondPath.equals(path)) {
            DownloadManager.getInstance().download(secondUrl, secondPath, downloadCallback);
        }
    }

    private void showIcons(String path, String secondPath) {
        Object tag = imageView.getTag(R.id.filter_id_key);
        // An untagged view takes the icons too. A view reused for another filter keeps the faces
        // it has.
        if (tag == null || ((Long) tag).longValue() == filterId) {
            imageView.setImagePaths(path, secondPath);
        }
    }

    private static String getCachePath(String url) {
        // Named by the URL's md5, so one URL always maps to one file, whichever filter uses it.
        return PathConfig.filterDir + "/icon/" + StringUtils.md5(url);
    }
}
