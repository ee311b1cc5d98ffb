/*
 * Holds a static network status that starts at 1, and hands out listeners: requestor 4 gets the
 * preferred listener when one is set, and any other call gets a shared no-op created on first use.
 */
package com.lemon.faceu.common.netstatus;

public class NetStatusManager {
    static int netStatus = 1;

    static StatusListener preferredListener;
    static StatusListener defaultListener;

    public static StatusListener getStatusListener(int requestor) {
        if (requestor == 4 && preferredListener != null) {
            return preferredListener;
        }

        if (defaultListener == null) {
            defaultListener = new NoopStatusListener();
        }

        return defaultListener;
    }

    public static int getNetStatus() {
        return netStatus;
    }
}
