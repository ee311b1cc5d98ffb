package com.lemon.share;

/**
 * The places a share can go.
 */
public enum ShareType {
    /**
     * QQShare returns SHARE_TYPE_TECENTQQ and QzoneShare returns SHARE_TYPE_QZONE.
     */
    SHARE_TYPE_WECHAT,
    SHARE_TYPE_WECHATTIMELINE,
    SHARE_TYPE_TECENTQQ,
    SHARE_TYPE_QZONE,
    SHARE_TYPE_MICROBLOG,
    SHARE_TYPE_SYSTEM
}
