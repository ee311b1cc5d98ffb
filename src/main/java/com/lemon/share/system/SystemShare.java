package com.lemon.share.system;

import android.content.Context;
import android.graphics.Bitmap;

import com.lemon.share.ShareCallback;
import com.lemon.share.ShareTarget;
import com.lemon.share.ShareType;

/**
 * Shares through Android's own share sheet ("more"), or straight to one app's package.
 */
public class SystemShare extends ShareTarget {
    private final String packageName;

    /**
     * Opens the share sheet with no callback and no target package.
     */
    public SystemShare(Context context) {
        this(context, null, null);
    }

    /** packageName: the app to hand the content to, null for the share sheet. */
    public SystemShare(Context context, ShareCallback callback, String packageName) {
        super(context, callback);
        this.packageName = packageName;
    }

    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_SYSTEM;
    }

    @Override
    public void share(String text, Bitmap image, String imagePath, String topic) {
        sendIntent(packageName, join(text, topic), pictureFile(image, imagePath), "image/*");
    }

    @Override
    public void shareLink(String title, String content, String url, Bitmap thumb) {
        // A link has no attachment, so file and type are null and only the joined text goes.
        sendIntent(packageName, join(title, content, url), null, null);
    }

    @Override
    public void shareVideo(String videoPath, String title, Bitmap thumb) {
        // The video goes by its path with a video type; title is the only text.
        sendIntent(packageName, title, videoPath, "video/*");
    }
}
