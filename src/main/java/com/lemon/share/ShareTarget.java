package com.lemon.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lemon.faceu.common.cache.FileUriHelper;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.cache.ImageUtils;
import com.lemon.faceu.common.cache.PackageUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.sdk.utils.CommonUtil;

import java.io.File;

/**
 * One place a share can go: a picture (a file, or a bitmap written to one), a link, or a video.
 * The intent helpers hand content to another app as an Android share intent.
 */
public abstract class ShareTarget {
    protected final Context context;
    /**
     * May be null; report then does nothing.
     */
    protected final ShareCallback callback;

    protected ShareTarget(Context context, ShareCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public abstract ShareType getShareType();

    /** Shares a picture: the file at imagePath, or image when there is none; text and topic go with it. */
    public abstract void share(String text, Bitmap image, String imagePath, String topic);

    public abstract void shareLink(String title, String content, String url, Bitmap thumb);

    public abstract void shareVideo(String videoPath, String title, Bitmap thumb);

    /** The picture's file: imagePath, or image written to the temp folder; null when neither. */
    protected static String pictureFile(Bitmap image, String imagePath) {
        // A non-empty path wins, so image is ignored when both are given.
        if (!CommonUtil.isNullOrEmpty(imagePath)) {
            return imagePath;
        }
        if (image == null) {
            return null;
        }
        // A new file is made on each call. A failed save gives null, and the target then sends no
        // picture.
        File file = FileUtils.createFile(PathConfig.beautyTmpDir, ".jpg");
        return ImageUtils.saveBitmap(image, file, Bitmap.CompressFormat.JPEG) ? file.getAbsolutePath() : null;
    }

    /** Joins the non-empty parts with a space. */
    protected static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!CommonUtil.isNullOrEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Hands text and a file (either may be null) to the app of packageName (null: the user picks)
     * as a share intent; the callback hears success once the app took it.
     */
    protected void sendIntent(String packageName, String text, String filePath, String mimeType) {
        // Checked only for a named package; the chooser path has no install check.
        if (packageName != null && !PackageUtils.isAppInstalled(context, packageName)) {
            // -3 reaches the callback as onAppNotFound.
            report(callback, -3, null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!CommonUtil.isNullOrEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (!CommonUtil.isNullOrEmpty(filePath)) {
            Uri uri = FileUriHelper.getUriForFile(new File(filePath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the file behind the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // mimeType is used only with a file; text alone always goes as text/plain.
            intent.setType(mimeType);
        } else {
            intent.setType("text/plain");
        }
        if (packageName != null) {
            intent.setPackage(packageName);
        } else {
            // Wraps the intent, so the NEW_TASK flag below goes on the chooser intent.
            intent = Intent.createChooser(intent, null);
        }
        // An activity can't be started from a non-activity context without a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            // Success is reported as soon as the activity starts; the other app's outcome is never
            // heard here.
            report(callback, 0, null);
        } catch (ActivityNotFoundException e) {
            // -1 reaches the callback as onFailure with the exception's message.
            report(callback, -1, e.getMessage());
        }
    }

    /** 0 success, -2 cancel, -3 app not found, else failure. */
    protected static void report(ShareCallback callback, int code, String message) {
        // -1 and every other code go to onFailure with the given message.
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess();
        } else if (code == -2) {
            callback.onCancel();
        } else if (code == -3) {
            callback.onAppNotFound();
        } else {
            callback.onFailure(code, message);
        }
    }
}
