package com.draletro.beauty.decorate;

import com.lemon.faceu.common.core.AppContainer;

/**
 * Whether the decorate page's one-time tip may still be shown; kept in the app's preferences.
 */
public class DecorateTipHelper {
    private static final String KEY_TIP_SHOWN = "decorate_tip_shown";

    public static boolean canShowTip() {
        // Any stored value other than 0 counts as shown. Nothing in this class clears the flag
        // once markTipShown has set it.
        return AppContainer.getInstance().getKeyValueStore().getInt(KEY_TIP_SHOWN, 0) == 0;
    }

    public static void markTipShown() {
        AppContainer.getInstance().getKeyValueStore().setInt(KEY_TIP_SHOWN, 1);
    }
}
