package com.draletro.beauty.decorate;

import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;
import com.lemon.share.ShareType;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends each share of the decorate page as an analytics event with its platform and result.
 */
public class ShareStatisticsImpl implements ShareStatistics {

    @Override
    public void report(ShareType shareType) {
        send("click_share_platform", shareType, null);
    }

    @Override
    public void onShareSuccess(ShareType shareType) {
        send("share_result", shareType, "success");
    }

    @Override
    public void onShareFailure(ShareType shareType) {
        send("share_result", shareType, "failure");
    }

    @Override
    public void onShareCancel(ShareType shareType) {
        send("share_result", shareType, "cancel");
    }

    @Override
    public void onAppNotFound(ShareType shareType) {
        send("share_result", shareType, "app_not_found");
    }

    private void send(String event, ShareType shareType, String result) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf gives the type's toString(), or "null" when the type is null, rather than
        // throwing.
        params.put("platform", String.valueOf(shareType));
        // The tap event carries no result key. Every outcome is sent as one share_result event,
        // told apart by its result value.
        if (result != null) {
            params.put("result", result);
        }
        Analytics.report(event, params, new EventListener[]{EventListener.TOUTIAO});
    }
}
