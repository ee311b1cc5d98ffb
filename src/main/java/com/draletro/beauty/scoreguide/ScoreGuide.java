/*
 * Decides when to ask the user for a store rating and shows the dialog. increaseSaveTimes counts
 * saved photos up to 7, and tryShowScoreGuide shows ScoreGuideDialog only when the user has not
 * rated, has cancelled fewer than two times, has saved at least 7 photos, was last asked at least
 * 30 days ago, and the three active days recorded by ScoreGuideManager fall within one week. The
 * dialog's actions then mark the user as rated, open the feedback page, or count a cancel, and
 * each is reported to analytics. State is shared with ScoreGuideManager through system config
 * keys.
 */
package com.draletro.beauty.scoreguide;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.draletro.beauty.report.analytics.Analytics;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 引导评分
 */
public class ScoreGuide {

    private Context mContext;

    public ScoreGuide(Context context) {
        mContext = context;
    }

    /**
     * 已保存照片的次数
     */
    public void increaseSaveTimes() {
        // The count stops at 7, the threshold tryShowScoreGuide checks, so further saves leave it
        // unchanged.
        int times = AppContainer.getInstance().getSystemConfig().getInt("sys_picture_save_times", 0);
        if (times < 7) {
            AppContainer.getInstance().getSystemConfig().setInt("sys_picture_save_times", ++times);
        }
    }

    /**
     * 尝试弹出评分引导
     */
    public void tryShowScoreGuide() {
        // 已经评过分，或者点击对话框取消 2次，保存照片次数小于7次，那就直接返回
        if (AppContainer.getInstance().getSystemConfig().getInt("sys_already_scored", 0) == 1 ||
                AppContainer.getInstance().getSystemConfig().getInt("sys_score_guide_cancel_times", 0) >= 2 ||
                AppContainer.getInstance().getSystemConfig().getInt("sys_picture_save_times", 0) < 7) {
            return;
        }
        // 距离上次弹出对话框的时间不足30天展示一次，那就直接返回
        long timeStamp = CommonUtil.getDayStart(new Date());
        // Both values are day starts, so the gap is in whole days; 2592000000 ms is 30 × 86400000.
        // With nothing stored, lastTimeStamp is 0 and this check passes.
        long lastTimeStamp = AppContainer.getInstance().getSystemConfig().getLong("sys_score_guide_last_show_time", 0);
        if ((timeStamp - lastTimeStamp) < 2592000000L) {
            return;
        }

        // A comma-separated list of at most three day-start timestamps written by
        // ScoreGuideManager.recordDailyActive.
        String dailyActiveTime = AppContainer.getInstance().getSystemConfig().getString("sys_daily_active_time");

        if (!CommonUtil.isEmpty(dailyActiveTime)) {
            String[] time = dailyActiveTime.split(",");
            if (time.length >= 3) {
                // After sorting, time[0] and time[2] are taken as the earliest and latest day;
                // fewer than three days never shows the dialog. Example: days d, d+2 and d+5 give
                // a 5-day span, under 604800000 ms (7 days), so the dialog shows.
                Arrays.sort(time);
                long earliestTime = Long.valueOf(time[0]);
                long latestTime = Long.valueOf(time[2]);
                // 一周之内活跃了三天以上，那就弹出对话框
                if (latestTime - earliestTime < 604800000L) {
                    showDialog();
                    Logger.d("ScoreGuide", "show dialog--------");
                }
            }
        }
    }

    /**
     * 弹出对话框
     */
    private void showDialog() {
        final ScoreGuideDialog dialog = new ScoreGuideDialog(mContext);
        dialog.setConfirmClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 前往应用市场评分
                launchAppDetail(mContext, null);
                // Setting sys_already_scored stops both this class and ScoreGuideManager from then
                // on.
                AppContainer.getInstance().getSystemConfig().setInt("sys_already_scored", 1);
                dialog.dismiss();
                trackClick("score");
            }
        });
        dialog.setCancelClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The feedback button counts as a cancel too, so two feedback or cancel actions in
                // total end the prompts.
                increaseCancelTimes();
                // 建议与反馈
                openFeedbackPage();
                dialog.dismiss();
                trackClick("feedback");
            }
        });
        // Fires when the dialog is cancelled by back or an outside touch, not when the buttons
        // call dismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                increaseCancelTimes();
                trackClick("cancel");
            }
        });
        dialog.show();
        // The show time is stored as a day start so the 30-day check above compares whole days.
        AppContainer.getInstance().getSystemConfig().setLong("sys_score_guide_last_show_time", CommonUtil.getDayStart(new Date()));
        Analytics.logEvent("show_store_ratings_popup");
    }

    /**
     * 启动商店应用详情页面
     */
    private void launchAppDetail(Context context, String marketPkg) {
        // The only caller passes null, so the intent is not bound to one store app, and a failure
        // reaches only the log line.
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!CommonUtil.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // The web fallback runs only when the Play Store package was requested and its launch
            // failed.
            if ("com.android.vending".equals(marketPkg)) {
                try {
                    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(marketIntent);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            Logger.e("ScoreGuide", "error at launchAppDetail :" + e.getMessage());
        }
    }

    private void openFeedbackPage() {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        // Key 21011 holds the feedback_url that SceneConfigHandler stores from the appcfg reply.
        bundle.putString("web_js_activity_arg_page_url", AppContainer.getInstance().getAppConfig().getString(21011));
        i.putExtras(bundle);
        i.setAction("com.draletro.beauty.open.web.webjs.WebJSActivity");
        // NEW_TASK lets the activity start from a Context that may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        mContext.startActivity(i);
    }

    private void increaseCancelTimes() {
        int times = AppContainer.getInstance().getSystemConfig().getInt("sys_score_guide_cancel_times", 0);
        // Has no upper bound; tryShowScoreGuide only checks for at least 2.
        ++times;
        AppContainer.getInstance().getSystemConfig().setInt("sys_score_guide_cancel_times", times);
    }

    private void trackClick(String clickType) {
       Map<String, String> map = new HashMap<>(1);
       map.put("click_type", clickType);
       Analytics.getInstance().reportEvent("click_store_ratings_popup", map);
    }
}
