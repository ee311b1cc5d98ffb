package com.draletro.beauty.looks;

import com.lemon.faceu.common.core.AppContainer;

/**
 * The looks the user picked last, as the style panel stores it under "user_style_select_id".
 */
public class LooksManager {
    /**
     * The original style counts as no looks.
     */
    private static final long ORIGINAL_STYLE_ID = 5000000L;

    private static LooksManager instance;

    public static synchronized LooksManager getInstance() {
        if (instance == null) {
            instance = new LooksManager();
        }
        return instance;
    }

    /**
     * The stored looks id, or -1 when none is stored or it is not a number.
     */
    public long getCurrentLooksId() {
        // The id is stored as a string.
        String value = AppContainer.getInstance().getKeyValueStore().getString("user_style_select_id", null);
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * True when a looks other than the original style is applied.
     */
    public boolean hasLooks() {
        long id = getCurrentLooksId();
        // 0, negative ids and the -1 of a missing or bad value all count as no looks.
        return id > 0 && id != ORIGINAL_STYLE_ID;
    }
}
