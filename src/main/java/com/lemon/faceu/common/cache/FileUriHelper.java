package com.lemon.faceu.common.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lemon.faceu.common.core.AppContainer;

import java.io.File;

/**
 * Uris for handing the app's files to other apps: a FileProvider content Uri from Android 7 on,
 * a file Uri before.
 */
public class FileUriHelper {

    /**
     * From Android 7 on, the manifest must declare a FileProvider with the authority
     * "<package>.fileprovider" whose paths cover the file.
     */
    public static Uri getUriForFile(File file) {
        Context context = AppContainer.getInstance().getContext();
        // From Android 7 on, a file Uri handed to another app throws FileUriExposedException, so a
        // content Uri is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider throws IllegalArgumentException when none of its configured paths
            // covers the file.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
