/*
 * Advances a persisted counter under key_start_count from 1 to 2 to 3, where it stays. It also
 * exposes a one-shot flag that is set whenever the counter reads 2.
 */
package com.draletro.beauty.basic.filter.strength;

import com.lemon.faceu.common.core.AppContainer;

public class FirstStartTracker {

    private static FirstStartTracker instance;
    private boolean firstStart;

    private FirstStartTracker() {
        firstStart = AppContainer.getInstance().getConfigStorage().getInt("key_start_count", 1) == 2;
    }

    public static FirstStartTracker getInstance() {
        if (instance == null) {
            synchronized (FirstStartTracker.class) {
                if (instance == null) {
                    instance = new FirstStartTracker();
                }
            }
        }

        return instance;
    }

    /**
     * Clears the flag as it returns true, so a second call gives false until the flag is set
     * again.
     */
    public boolean consumeFirstStart() {
        if (firstStart) {
            firstStart = false;
            return true;
        } else {
            return false;
        }
    }

    public void recordStart() {
        int startCount = AppContainer.getInstance().getConfigStorage().getInt("key_start_count", 1);
        // A missing key counts as 1, so the first call stores 2. The next call sets the flag and
        // stores 3, and values of 3 or more change nothing.
        if (startCount == 1) {
            AppContainer.getInstance().getConfigStorage().setInt("key_start_count", 2);
        } else if (startCount == 2) {
            firstStart = true;
            AppContainer.getInstance().getConfigStorage().setInt("key_start_count", 3);
        }
    }
}
