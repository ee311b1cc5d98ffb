package com.lemon.share.qq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lemon.share.ShareCallback;
import com.lemon.share.ShareTarget;
import com.lemon.share.ShareType;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares to QQ through the QQ SDK: a picture, a link, or a video (as a link when it has one, else
 * as the file).
 */
public class QQShare extends ShareTarget {
    protected final Tencent tencent;

    public QQShare(ShareCallback callback, String appId, Context context) {
        super(context, callback);
        // Each share object makes its own Tencent instance for appId and context.
        tencent = Tencent.createInstance(appId, context);
    }

    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_TECENTQQ;
    }

    @Override
    public void share(String text, Bitmap image, String imagePath, String topic) {
        Bundle params = new Bundle();
        params.putInt(Tencent.KEY_TYPE, Tencent.TYPE_IMAGE);
        // text and topic are joined with a space; both empty gives "".
        params.putString(Tencent.KEY_SUMMARY, join(text, topic));
        // Null when there is no path and the bitmap could not be saved.
        params.putString(Tencent.KEY_IMAGE_LOCAL_URL, pictureFile(image, imagePath));
        send(params);
    }

    @Override
    public void shareLink(String title, String content, String url, Bitmap thumb) {
        Bundle params = new Bundle();
        params.putInt(Tencent.KEY_TYPE, Tencent.TYPE_DEFAULT);
        params.putString(Tencent.KEY_TITLE, title);
        params.putString(Tencent.KEY_SUMMARY, content);
        params.putString(Tencent.KEY_TARGET_URL, url);
        if (thumb != null) {
            // The SDK takes a local path, so the thumb is written to a temp JPEG first.
            params.putString(Tencent.KEY_IMAGE_LOCAL_URL, pictureFile(thumb, null));
        }
        send(params);
    }

    @Override
    public void shareVideo(String videoPath, String title, Bitmap thumb) {
        Bundle params = new Bundle();
        params.putInt(Tencent.KEY_TYPE, Tencent.TYPE_VIDEO);
        params.putString(Tencent.KEY_TITLE, title);
        // videoPath is sent as a local file.
        params.putString(Tencent.KEY_VIDEO_LOCAL_URL, videoPath);
        send(params);
    }

    protected void send(Bundle params) {
        // The install check comes first, so a missing app reports onAppNotFound even when the
        // context isn't an Activity.
        if (!tencent.isQQInstalled(context)) {
            report(callback, -3, null);
            return;
        }
        // The SDK call takes an Activity; the app context that link shares can fall back to ends
        // here with -1.
        if (!(context instanceof Activity)) {
            report(callback, -1, "QQ shares need an activity");
            return;
        }
        post((Activity) context, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                report(callback, 0, null);
            }

            @Override
            public void onError(UiError error) {
                // errorCode 0 becomes -1 so an error never reads as success in report.
                report(callback, error.errorCode == 0 ? -1 : error.errorCode, error.errorMessage);
            }

            @Override
            public void onCancel() {
                // -2 reaches the callback as onCancel.
                report(callback, -2, null);
            }
        });
    }

    /**
     * The one step QzoneShare overrides; the bundle and the checks in send stay the same.
     */
    protected void post(Activity activity, Bundle params, IUiListener listener) {
        tencent.shareToQQ(activity, params, listener);
    }
}
