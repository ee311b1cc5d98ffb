package com.lemon.share.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lemon.share.ShareCallback;
import com.lemon.share.ShareType;
import com.tencent.tauth.IUiListener;

/**
 * Shares to QZone through the QQ SDK; the same content as QQShare.
 */
public class QzoneShare extends QQShare {

    public QzoneShare(ShareCallback callback, String appId, Context context) {
        super(callback, appId, context);
    }

    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_QZONE;
    }

    @Override
    protected void post(Activity activity, Bundle params, IUiListener listener) {
        tencent.shareToQzone(activity, params, listener);
    }
}
