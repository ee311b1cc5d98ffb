package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lemon.faceu.common.cache.FileUriHelper;
import com.lemon.faceu.common.cache.PackageUtils;

import java.io.File;

/**
 * Stand-in for the QQ SDK (Tencent Open SDK, not served): a share is handed to Android as a
 * share intent for the QQ app's package (title, summary and link as text, a local picture or
 * video as the stream). The listener hears onComplete once QQ took it, onError when it can't.
 * The bundle keys are the SDK's.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String KEY_TYPE = "req_type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_TARGET_URL = "targetUrl";
    public static final String KEY_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String KEY_VIDEO_LOCAL_URL = "videoLocalUrl";
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_IMAGE = 5;
    public static final int TYPE_VIDEO = 4;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        return PackageUtils.isAppInstalled(context, QQ_PACKAGE);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    private void send(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{KEY_TITLE, KEY_SUMMARY, KEY_TARGET_URL}) {
            String part = params.getString(key);
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        String image = params.getString(KEY_IMAGE_LOCAL_URL);
        String video = params.getString(KEY_VIDEO_LOCAL_URL);
        String file = video != null ? video : image;
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUriForFile(new File(file)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(video != null ? "video/*" : "image/*");
        } else {
            intent.setType("text/plain");
        }
        try {
            activity.startActivity(intent);
            // onComplete comes as soon as QQ's activity starts, with a null response, and onCancel
            // never comes; the QQ SDK reports QQ's own answer.
            listener.onComplete(null);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
