/*
 * Callback for network status changes; its single method carries no status value.
 */
package com.lemon.faceu.common.netstatus;

public interface StatusListener {
    void onNetStatusChanged();
}
