package com.lemon.faceu.common.download;

import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file over HTTP on OkHttp's threads and reports to a DownloadCallback on
 * the main thread. Progress is reported each time another whole percent is done.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that callers on two threads get the same instance and share one
     * OkHttpClient.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Writes the response body of url to path, creating its folders. A non-2xx answer, a bad url
     * or an I/O error fails the download and removes what was written.
     */
    public void download(final String url, final String path, final DownloadCallback callback) {
        // HttpUrl.parse gives null for a malformed or non-http(s) url. The failure is still posted
        // to the main thread, like every other outcome.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            Logger.e(TAG, "bad download url: %s", url);
            postFailed(url, callback);
            return;
        }
        Request request = new Request.Builder().url(httpUrl).build();
        // enqueue runs the call on OkHttp's threads; each outcome is posted back through
        // mainHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, "download %s failed: %s", url, e.getMessage());
                postFailed(url, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(path);
                InputStream in = null;
                OutputStream out = null;
                try {
                    // A non-2xx answer fails before the file is opened, so nothing is written.
                    if (!response.isSuccessful()) {
                        Logger.e(TAG, "download %s answered %d", url, response.code());
                        postFailed(url, callback);
                        return;
                    }
                    ResponseBody body = response.body();
                    // contentLength is -1 when the server sends no length; then no progress is
                    // posted.
                    long total = body.contentLength();
                    File parent = file.getParentFile();
                    if (parent != null) {
                        // The mkdirs result is not checked. If the folder cannot be made,
                        // FileOutputStream throws and the catch path runs.
                        parent.mkdirs();
                    }
                    in = body.byteStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The product is a long, so large files do not overflow. For example,
                            // 4,096 of 10,000 bytes gives 40, which is posted as 0.4.
                            int percent = (int) (done * 100 / total);
                            // Posts only when the whole percent changes, so there are at most 101
                            // progress posts per download.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                postProgress(percent / 100f, callback);
                            }
                        }
                    }
                    // Closed before success is posted, so the file is complete when onSuccess
                    // runs. Setting out to null stops the catch from closing it again.
                    out.close();
                    out = null;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(url, path);
                        }
                    });
                } catch (IOException e) {
                    Logger.e(TAG, "download %s to %s failed: %s", url, path, e.getMessage());
                    // Closed before deleting, so the partial file can be removed.
                    CommonUtil.closeQuietly(out);
                    file.delete();
                    postFailed(url, callback);
                } finally {
                    CommonUtil.closeQuietly(in);
                    // Runs on every path, including the early non-2xx return, so the response is
                    // always released.
                    response.close();
                }
            }
        });
    }

    private void postProgress(final float fraction, final DownloadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(fraction);
            }
        });
    }

    private void postFailed(final String url, final DownloadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(url);
            }
        });
    }
}
