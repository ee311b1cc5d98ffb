package com.lemon.faceu.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lemon.faceu.common.bitmap.BitmapLoader;
import com.lemon.faceu.common.bitmap.BitmapSpec;
import com.lemon.faceu.common.resource.ResourceFetcher;
import com.lemon.faceu.sdk.callback.ImageLoadCallbacks;
import com.lemon.faceu.sdk.source.FileSource;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Refs;

import java.io.InputStream;

/**
 * Loads a bitmap off the main thread and hands it to the listener (on the loading thread):
 * "file://path" decodes the image at the target size, "video://path" makes the video's thumbnail,
 * anything else is read whole through the fetcher.
 */
public class ImageLoader {

    private static final String FILE_SCHEME = "file://";

    private static final String VIDEO_SCHEME = "video://";

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once. The listener is called on the executor thread and may get a null bitmap,
     * for example when the stream can't be opened or doesn't decode.
     */
    public void load(final String uri, final BitmapSpec.Target target, final ResourceFetcher fetcher,
                     final ImageLoadCallbacks.ImageLoadListener listener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                if (uri.startsWith(FILE_SCHEME)) {
                    bitmap = BitmapLoader.loadFile(uri.substring(FILE_SCHEME.length()), target);
                } else if (uri.startsWith(VIDEO_SCHEME)) {
                    bitmap = BitmapLoader.loadVideoThumb(uri.substring(VIDEO_SCHEME.length()), target);
                } else {
                    bitmap = fetch(uri, fetcher);
                }
                listener.onImageLoaded(uri, bitmap);
            }
        }, "image_load");
    }

    /**
     * Always asks for FileSource.FILE, so the fetcher opens the uri's path as a file. The size it
     * reports is ignored.
     */
    private Bitmap fetch(String uri, ResourceFetcher fetcher) {
        InputStream in = fetcher.fetch(FileSource.FILE, Uri.parse(uri), new Refs.LongRef(0L));
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Closed even when decoding throws. The caller gets only the bitmap, never the stream.
            CommonUtil.closeQuietly(in);
        }
    }
}
