/*
 * Records the days on which the app comes to the foreground, for the rating prompt in ScoreGuide.
 * init subscribes to the app's foreground state on the main thread, and each foreground event
 * calls recordDailyActive, which keeps the last three distinct day-start timestamps in
 * sys_daily_active_time. The lazily created singleton holds the subscription, and stop disposes it
 * so init can run again without a second subscription.
 */
package com.draletro.beauty.scoreguide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.lemon.app.util.AppLifecycle;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.core.AppModule;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.CommonUtil;

import java.util.Date;

public class ScoreGuideManager implements AppModule {
    private static ScoreGuideManager instance = null;
    private Disposable disposable;
    /**
     * In-memory day of the last record, so repeated foreground events on one day skip the config
     * work; it is 0 after process start.
     */
    private static long lastActiveDay;

    public static ScoreGuideManager getInstance() {
        if (instance == null) {
            instance = new ScoreGuideManager();
        }
        return instance;
    }

    @Override
    public void init() {
        // Disposes any earlier subscription before making a new one.
        stop();

        disposable = AppLifecycle.INSTANCE
                .getForegroundState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Items are cast to Boolean; true means foreground.
                        onRatingResult((Boolean) o);
                    }

                    public void onRatingResult(Boolean isForeground) {
                        if (isForeground) {
                            recordDailyActive();
                        } else {
                            onRatingDisabled();
                        }
                    }
                });
    }

    /**
     * 每日活跃记录
     */
    private void recordDailyActive() {
        // 已经评过分，如果点击取消的次数大于1次，那就直接返回
        if (AppContainer.getInstance().getSystemConfig().getInt("sys_already_scored", 0) == 1 ||
                AppContainer.getInstance().getSystemConfig().getInt("sys_score_guide_cancel_times", 0) >= 2) {
            return;
        }

        // 每天只记录一次
        long currTimeStamp = CommonUtil.getDayStart(new Date());
        // lastActiveDay alone does not stop duplicates after a restart; the contains check below
        // covers that case.
        if (lastActiveDay == currTimeStamp) {
            return;
        }

        String strTime = String.valueOf(currTimeStamp);
        String dailyActiveTime = AppContainer.getInstance().getSystemConfig().getString("sys_daily_active_time");
        if (!CommonUtil.isEmpty(dailyActiveTime)) {
            // Example: with "A,B,C" stored and today D, the oldest entry A is dropped and the list
            // becomes "B,C,D"; with "A,B" it becomes "A,B,D".
            if (!dailyActiveTime.contains(strTime)) {
                String[] time = dailyActiveTime.split(",");
                if (time.length < 3) {
                    dailyActiveTime = dailyActiveTime.concat(",").concat(strTime);
                } else {
                    dailyActiveTime = dailyActiveTime.substring(dailyActiveTime.indexOf(",") + 1,
                            dailyActiveTime.length());
                    dailyActiveTime = dailyActiveTime.concat(",").concat(strTime);
                }
                AppContainer.getInstance().getSystemConfig().setString("sys_daily_active_time", dailyActiveTime);
            }
        } else {
            // First record: the list starts with today's timestamp alone.
            AppContainer.getInstance().getSystemConfig().setString("sys_daily_active_time", strTime);
            dailyActiveTime = strTime;
        }

        Logger.d("ScoreGuide", "dailyActiveTime = " + dailyActiveTime);
        // Set even when today was already in the list, so later events today return early.
        lastActiveDay = currTimeStamp;
    }

    private void onRatingDisabled() {

    }

    private void stop() {
        // Nulling the field makes a second stop call a no-op.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
