package com.draletro.beauty.share;

import android.os.Bundle;

import com.lemon.faceu.common.core.AppContainer;
import com.moru.cdfe.R;

/**
 * What goes with a shared picture: its text.
 */
public class ShareInfo {

    /**
     * The bundle is not read, so every ShareInfo gives the same text.
     */
    public static ShareInfo create(Bundle bundle) {
        return new ShareInfo();
    }

    public String getText() {
        // Read from resources on each call, so the text follows the context's current language.
        return AppContainer.getInstance().getContext().getString(R.string.share_picture_text);
    }
}
