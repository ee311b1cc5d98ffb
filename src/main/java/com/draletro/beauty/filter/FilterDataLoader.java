package com.draletro.beauty.filter;

import com.a.a.a.a.params.EffectParamsParser;
import com.lemon.faceu.common.config.PathConfig;
import com.draletro.beauty.data.FilterRepository;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.download.DownloadCallback;
import com.lemon.faceu.common.download.DownloadManager;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a filter's package (urlPrefix + the effect's name) into the filter folder, unpacks it
 * to &lt;filter folder&gt;/&lt;id&gt;, stores its params file's values (EffectParamsParser) and
 * the result in the effect set: the folder and status 3, or status 2 when the download or the
 * unpacking fails or the params file isn't JSON. The listener is told after the record is
 * written, on a worker thread.
 */
public class FilterDataLoader {

    private static final String TAG = "FilterDataLoader";

    public interface LoadListener {
        void onSuccess();

        void onFailure();
    }

    private final LoadListener listener;

    public FilterDataLoader(LoadListener listener) {
        this.listener = listener;
    }

    public void load(String urlPrefix, EffectInfo info, final int type) {
        final long id = info.getId();
        // each load its own package file: two loads of one filter (two list refreshes) must not
        // unpack or delete the other's download
        final File zipFile = new File(PathConfig.filterDir, id + "_" + System.nanoTime() + ".zip");
        final File unzipDir = new File(PathConfig.filterDir, String.valueOf(id));
        DownloadManager.getInstance().download(urlPrefix + info.getName(), zipFile.getAbsolutePath(),
                new DownloadCallback() {
                    @Override
                    public void onSuccess(String url, String localPath) {
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    unpack(zipFile, unzipDir, id);
                                    finish(id, type, unzipDir.getAbsolutePath(), 3);
                                } catch (IOException | JSONException e) {
                                    Logger.e(TAG, "unpacking %s failed: %s", zipFile, e.getMessage());
                                    finish(id, type, null, 2);
                                } finally {
                                    zipFile.delete();
                                }
                            }
                        }, "FilterDataLoader");
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onFailed(String url) {
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                finish(id, type, null, 2);
                            }
                        }, "FilterDataLoader");
                    }
                });
    }

    private void finish(long id, int type, String unzipPath, int status) {
        EffectInfo update = new EffectInfo();
        update.id = id;
        if (unzipPath != null) {
            update.setUnzipPath(unzipPath);
        }
        update.setDownloadStatus(status);
        // a look (type 15) is a record of group 10
        FilterRepository.storeOf(type == 15 ? 10 : 0).update(update);
        if (status == 3) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    /** One unpack at a time: two loads of one filter unpack into one folder and read its params. */
    private static synchronized void unpack(File zipFile, File dir, long id) throws IOException, JSONException {
        unzip(zipFile, dir);
        EffectParamsParser.INSTANCE.writeParams(AppContainer.getInstance().getEffectSetDb(), id, dir.getAbsolutePath());
    }

    private static void unzip(File zipFile, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                String base = dir.getCanonicalPath();
                String path = file.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("entry outside the filter folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
