package com.lemon.share.sina;

import android.content.Context;
import android.graphics.Bitmap;

import com.lemon.share.ShareCallback;
import com.lemon.share.ShareTarget;
import com.lemon.share.ShareType;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Shares to Weibo through the Weibo SDK: a picture, a link (as text) or a video file.
 */
public class WeiboShare extends ShareTarget {
    private final WbShareHandler handler;

    public WeiboShare(ShareCallback callback, String appKey, Context context) {
        super(context, callback);
        handler = new WbShareHandler(context, appKey);
    }

    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_MICROBLOG;
    }

    @Override
    public void share(String text, Bitmap image, String imagePath, String topic) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.text = join(text, topic);
        // The picture goes by what pictureFile gives for the bitmap or the path.
        message.imagePath = pictureFile(image, imagePath);
        send(message);
    }

    @Override
    public void shareLink(String title, String content, String url, Bitmap thumb) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        // The link goes out inside the text, joined with title and content.
        message.text = join(title, content, url);
        send(message);
    }

    @Override
    public void shareVideo(String videoPath, String title, Bitmap thumb) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.text = title;
        message.videoPath = videoPath;
        send(message);
    }

    private void send(WeiboMultiMessage message) {
        // Without the Weibo app installed nothing is sent; the callback gets -3 at once.
        if (!handler.isWbAppInstalled()) {
            report(callback, -3, null);
            return;
        }
        // The three outcomes map to 0 for success, -2 for cancelled and -1 for failed, beside -3
        // for no app above.
        handler.shareMessage(message, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                report(callback, 0, null);
            }

            @Override
            public void onWbShareCancel() {
                report(callback, -2, null);
            }

            @Override
            public void onWbShareFail() {
                report(callback, -1, "weibo share failed");
            }
        });
    }
}
