package com.draletro.beauty.upgrade;

import org.json.JSONObject;

/**
 * Checks for a newer app version through the global config's upgrade section.
 */
public class UpgradeChecker {

    /**
     * Told the outcome of a check: success with the upgrade info ("cd" of the upgrade section), or
     * false with null.
     */
    public interface Callback {

        /**
         * Callers should test success first, because upgradeInfo is null on failure.
         */
        void onResult(boolean success, JSONObject upgradeInfo);
    }
}
