package com.draletro.beauty.share;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.cache.ImageUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.net.upload.UploadCallback;
import com.lemon.faceu.common.net.upload.UploadManager;
import com.lemon.faceu.common.scene.FileTokenScene;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;

/**
 * Makes what a video share needs: a thumbnail and a cover picture from the video's first frame,
 * its size, and (when asked) the video and cover uploaded, with an upload token from the app's
 * server for each (file keys "v/..." and "p/..."), so their URLs can go into a share link.
 * Without upload the local paths are handed back.
 */
public class ShareResourceGenerator {
    private static final String TAG = "ShareResourceGenerator";
    /** Where uploaded files are served from: the file key follows, e.g. .../v/<key>. */
    public static final String RESOURCE_HOST = "https://video.app.example";

    public interface GenerateCallback {
        void onGenerated(Bitmap thumb, String videoUrl, String coverPath, int width, int height, String hashtag);

        void onGenerateFailed();
    }

    public static class GeneratorConfig {
        boolean makeThumb;
        int thumbWidth;
        int thumbHeight;
        String videoPath;
        boolean shouldUpload;
    }

    public static class GeneratorConfigBuilder {
        /**
         * build() returns this same object, so a setter called later changes a config that was
         * already built.
         */
        private final GeneratorConfig config = new GeneratorConfig();

        /** The thumbnail fits in width x height, keeping the frame's ratio. */
        public GeneratorConfigBuilder setThumbParams(boolean makeThumb, int width, int height) {
            config.makeThumb = makeThumb;
            config.thumbWidth = width;
            config.thumbHeight = height;
            return this;
        }

        public GeneratorConfigBuilder setVideoPath(String videoPath) {
            config.videoPath = videoPath;
            return this;
        }

        public GeneratorConfigBuilder setShouldUpload(boolean shouldUpload) {
            config.shouldUpload = shouldUpload;
            return this;
        }

        public GeneratorConfig build() {
            return config;
        }
    }

    private final GeneratorConfig config;
    /**
     * Volatile because cancel() sets the flag on the caller's thread while the worker and upload
     * callbacks read it.
     */
    private volatile boolean canceled;
    private GenerateCallback callback;
    private Bitmap thumb;
    private String coverPath;
    private int width;
    private int height;

    public ShareResourceGenerator(GeneratorConfig config) {
        this.config = config;
    }

    /** Works off the calling thread; the callback hears the result there, unless cancelled. */
    public void generate(GenerateCallback callback) {
        // succeed and fail call this without a null check, so it must not be null.
        this.callback = callback;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!readFrame()) {
                    fail();
                } else if (config.shouldUpload) {
                    // The cover goes up first. Its URL, passed on as coverUrl, marks the video
                    // upload as the second step.
                    upload(coverPath, "p/", null);
                } else {
                    succeed(config.videoPath, coverPath);
                }
            }
        }, "share resource generator");
    }

    /** No callback comes after this. */
    public void cancel() {
        canceled = true;
    }

    private boolean readFrame() {
        // A missing path, or one that is not a regular file, fails before a retriever is made.
        if (CommonUtil.isNullOrEmpty(config.videoPath) || !new File(config.videoPath).isFile()) {
            Logger.w(TAG, "no video at " + config.videoPath);
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(config.videoPath);
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            Logger.w(TAG, "can't read " + config.videoPath + ": " + e.getMessage());
            return false;
        } finally {
            // Release is wrapped so that a failing release cannot hide the result of the read.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            Logger.w(TAG, "no frame in " + config.videoPath);
            return false;
        }
        // The first frame's size is what the callback reports as the video's width and height.
        width = frame.getWidth();
        height = frame.getHeight();
        File cover = FileUtils.createFile(PathConfig.volatileCacheDir, ".jpg");
        if (!ImageUtils.saveBitmap(frame, cover, Bitmap.CompressFormat.JPEG)) {
            return false;
        }
        coverPath = cover.getAbsolutePath();
        // A thumbnail is made only when asked for and when both bounds are positive; otherwise
        // thumb stays null.
        if (config.makeThumb && config.thumbWidth > 0 && config.thumbHeight > 0) {
            // The scale fits both bounds. E.g. a 1080x1920 frame in 300x300 gives min(0.278,
            // 0.156) = 0.156, so the thumbnail is 169x300.
            float scale = Math.min((float) config.thumbWidth / width, (float) config.thumbHeight / height);
            // Math.max keeps each side at least 1 px, e.g. for a very wide frame scaled into a
            // short box.
            thumb = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        return true;
    }

    /** Uploads the cover first, then the video (coverUrl set). */
    private void upload(final String path, final String prefix, final String coverUrl) {
        // Checked before each of the two uploads, so a cancel after the cover is up stops the
        // video upload.
        if (canceled) {
            return;
        }
        new FileTokenScene(prefix, new FileTokenScene.FileTokenCallback() {
            @Override
            public void onFileToken(boolean success, final String key, String token) {
                // A failed token request ends the whole run; it is not retried.
                if (!success) {
                    fail();
                    return;
                }
                UploadManager.get().upload(0, path, key, token, null, new UploadCallback() {
                    @Override
                    public void onSuccess(String answer) {
                        String url = RESOURCE_HOST + "/" + key;
                        // A null coverUrl means this was the cover upload, so the video goes next.
                        if (coverUrl == null) {
                            upload(config.videoPath, "v/", url);
                        } else {
                            // After upload the callback gets the cover's URL, not the local cover
                            // path.
                            succeed(url, coverUrl);
                        }
                    }

                    @Override
                    public void onTokenOverdue(String answer) {
                        fail();
                    }

                    @Override
                    public void onUnknownError(String answer) {
                        fail();
                    }
                }, "v/".equals(prefix) ? "video/mp4" : "image/jpeg");
            }
        }).start();
    }

    private void succeed(String videoUrl, String cover) {
        // Nothing switches threads here: the callback runs on whichever thread got this far.
        if (!canceled) {
            callback.onGenerated(thumb, videoUrl, cover, width, height, null);
        }
    }

    private void fail() {
        if (!canceled) {
            callback.onGenerateFailed();
        }
    }
}
