package com.draletro.beauty.share;

import android.os.Bundle;

import com.lemon.faceu.common.core.AppContainer;
import com.moru.cdfe.R;

/**
 * What goes with a shared picture: its text, and the phone's direction when it was taken
 * (bundle key "phoneDirection").
 */
public class ShareInfo {
    private final int phoneDirection;

    private ShareInfo(int phoneDirection) {
        this.phoneDirection = phoneDirection;
    }

    public static ShareInfo create(Bundle bundle) {
        return new ShareInfo(bundle.getInt("phoneDirection", 0));
    }

    public int getPhoneDirection() {
        return phoneDirection;
    }

    public String getText() {
        return AppContainer.getInstance().getContext().getString(R.string.share_picture_text);
    }
}
