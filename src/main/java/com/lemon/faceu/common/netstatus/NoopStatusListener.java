/*
 * StatusListener that ignores changes; NetStatusManager creates one as its shared default.
 */
package com.lemon.faceu.common.netstatus;

public class NoopStatusListener implements StatusListener {
    @Override
    public void onNetStatusChanged() {
    }
}
