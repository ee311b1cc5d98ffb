package com.sina.weibo.sdk.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.lemon.faceu.common.cache.FileUriHelper;
import com.lemon.faceu.common.cache.PackageUtils;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;

/**
 * Stand-in for the Weibo SDK (not served): a message is handed to Android as a share intent for
 * the Weibo app's package (the text, a local picture or video as the stream). The callback hears
 * success once Weibo took it, failure when it can't.
 */
public class WbShareHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Context context;
    private final String appKey;

    public WbShareHandler(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public boolean isWbAppInstalled() {
        return PackageUtils.isAppInstalled(context, WEIBO_PACKAGE);
    }

    public void shareMessage(WeiboMultiMessage message, WbShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        if (message.text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message.text);
        }
        String file = message.videoPath != null ? message.videoPath : message.imagePath;
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUriForFile(new File(file)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(message.videoPath != null ? "video/*" : "image/*");
        } else {
            intent.setType("text/plain");
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            // Success is heard as soon as Weibo's activity starts, and cancel is never heard; the
            // Weibo SDK reports Weibo's own answer.
            callback.onWbShareSuccess();
        } catch (ActivityNotFoundException e) {
            callback.onWbShareFail();
        }
    }
}
