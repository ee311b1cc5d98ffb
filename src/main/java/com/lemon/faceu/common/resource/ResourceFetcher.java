package com.lemon.faceu.common.resource;

import android.net.Uri;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.source.FileSource;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.Refs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the stream of a resource by its source: an asset of the app, or else a file on disk.
 */
public class ResourceFetcher {
    private static final String TAG = "ResourceFetcher";
    private static final ResourceFetcher DEFAULT = new ResourceFetcher();

    public static ResourceFetcher getDefault() {
        return DEFAULT;
    }

    /**
     * Returns the open stream, the caller closing it, and sets size to its length in bytes; null
     * when it can't be opened.
     */
    public static InputStream fetch(FileSource src, Uri uri, Refs.LongRef size) {
        // Any source other than ASSET is opened as a file path.
        try {
            if (src == FileSource.ASSET) {
                String path = uri.getPath();
                // Asset paths are relative, so "/filters/a.png" becomes "filters/a.png" before
                // AssetManager.open.
                while (path.startsWith("/")) {
                    path = path.substring(1);
                }
                InputStream in = AppContainer.getInstance().getContext().getAssets().open(path);
                // An asset has no File to ask, so available() stands in for its length.
                size.value = in.available();
                return in;
            }
            File file = new File(uri.getPath());
            InputStream in = new FileInputStream(file);
            size.value = file.length();
            return in;
        } catch (IOException e) {
            Logger.e(TAG, "can't open %s: %s", uri, e.getMessage());
            return null;
        }
    }
}
