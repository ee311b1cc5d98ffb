package com.draletro.beauty.scoreguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.draletro.beauty.data.AppTestSupport;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.SysConfigStorage;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.moru.cdfe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoreGuideTest extends AppTestSupport {

    /**
     * One day in milliseconds. Every value built from `today` and DAY is itself the start of a
     * day.
     */
    private static final long DAY = 86400000L;
    /**
     * Start of the current day. The guide stores its last show time in this same unit, so the test
     * compares against it.
     */
    private final long today = CommonUtil.getDayStart(new Date());
    private ActivityController<Activity> controller;
    private Activity activity;
    private SysConfigStorage sys;

    @Before
    public void openPage() {
        // the day was perhaps recorded by an earlier test's process
        ReflectionHelpers.setStaticField(ScoreGuideManager.class, "lastActiveDay", 0L);
        controller = Robolectric.buildActivity(Activity.class).setup();
        // Runs the work the page's start posted to the main looper. Without it, the day record
        // checked in comingToTheForegroundRecordsTheDayOncePerDay would not be written yet.
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        sys = AppContainer.getInstance().getSystemConfig();
    }

    @After
    public void closePage() {
        controller.pause().stop().destroy();
    }

    /** A user the rule lets the guide reach: 7 saves, never asked, active 3 days this week. */
    private void qualify() {
        sys.setInt("sys_already_scored", 0);
        sys.setInt("sys_score_guide_cancel_times", 0);
        sys.setInt("sys_picture_save_times", 7);
        sys.setLong("sys_score_guide_last_show_time", 0);
        sys.setString("sys_daily_active_time", today + "," + (today - 6 * DAY) + "," + (today - 2 * DAY));
    }

    private Dialog tryShow() {
        Dialog before = ShadowDialog.getLatestDialog();
        new ScoreGuide(activity).tryShowScoreGuide();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a dialog created by this call counts. An earlier dialog stays as the latest until a
        // new one is made, so comparing against `before` stops it from being counted again.
        return latest != before && latest.isShowing() ? latest : null;
    }

    private boolean shows() {
        Dialog dialog = tryShow();
        if (dialog != null) {
            dialog.dismiss();
        }
        return dialog != null;
    }

    @Test
    public void savesAreCountedUpToSeven() {
        sys.setInt("sys_picture_save_times", 5);
        ScoreGuide guide = new ScoreGuide(activity);
        guide.increaseSaveTimes();
        assertEquals(6, sys.getInt("sys_picture_save_times", 0));
        guide.increaseSaveTimes();
        guide.increaseSaveTimes();
        assertEquals(7, sys.getInt("sys_picture_save_times", 0));
    }

    @Test
    public void guideShowsOnlyWhenEveryRuleAllows() {
        qualify();
        Dialog dialog = tryShow();
        assertTrue(dialog instanceof ScoreGuideDialog);
        assertEquals(activity.getString(R.string.score_guide_dialog_content),
                ((android.widget.TextView) dialog.findViewById(R.id.tv_confirm_dialog_content)).getText().toString());
        // The day start is stored, not the moment of showing.
        assertEquals(today, sys.getLong("sys_score_guide_last_show_time", 0));
        dialog.dismiss();
        // asked today: not again before 30 days have gone
        assertFalse(shows());
        // 29 days ago still blocks the guide. 30 days ago, two lines on, lets it show.
        sys.setLong("sys_score_guide_last_show_time", today - 29 * DAY);
        assertFalse(shows());
        sys.setLong("sys_score_guide_last_show_time", today - 30 * DAY);
        assertTrue(shows());

        qualify();
        sys.setInt("sys_already_scored", 1);
        assertFalse(shows());

        qualify();
        // Two cancels are enough to block the guide.
        sys.setInt("sys_score_guide_cancel_times", 2);
        assertFalse(shows());

        qualify();
        // One save short of the seven required.
        sys.setInt("sys_picture_save_times", 6);
        assertFalse(shows());

        qualify();
        sys.setString("sys_daily_active_time", (today - 2 * DAY) + "," + today);
        assertFalse(shows());

        qualify();
        sys.setString("sys_daily_active_time", (today - 7 * DAY) + "," + (today - 3 * DAY) + "," + today);
        assertFalse(shows());
    }

    @Test
    public void storeButtonOpensTheMarketAndEndsTheGuide() {
        qualify();
        Dialog dialog = tryShow();
        dialog.findViewById(R.id.btn_confirm_dialog_confirm).performClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), market.getData());
        assertFalse(dialog.isShowing());
        assertEquals(1, sys.getInt("sys_already_scored", 0));
        assertEquals(0, sys.getInt("sys_score_guide_cancel_times", 0));
    }

    @Test
    public void feedbackButtonAndBackCountAsCancels() {
        AppContainer.getInstance().getAppConfig().setString(21011, "https://feedback.example/form");
        qualify();
        Dialog dialog = tryShow();
        dialog.findViewById(R.id.btn_confirm_dialog_cancel).performClick();

        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.draletro.beauty.open.web.webjs.WebJSActivity", feedback.getAction());
        assertEquals("https://feedback.example/form", feedback.getStringExtra("web_js_activity_arg_page_url"));
        assertFalse(dialog.isShowing());
        assertEquals(1, sys.getInt("sys_score_guide_cancel_times", 0));
        assertEquals(0, sys.getInt("sys_already_scored", 0));

        // Clears the 30-day block so that only the cancel count decides the next attempt.
        sys.setLong("sys_score_guide_last_show_time", 0);
        dialog = tryShow();
        dialog.cancel();
        // Cancelling by back is handled on the main looper, so the count rises only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sys.getInt("sys_score_guide_cancel_times", 0));
        sys.setLong("sys_score_guide_last_show_time", 0);
        assertFalse(shows());
    }

    @Test
    public void comingToTheForegroundRecordsTheDayOncePerDay() {
        // the page opened in openPage brought the app to the foreground
        assertEquals(String.valueOf(today), sys.getString("sys_daily_active_time"));

        String older = (today - 5 * DAY) + "," + (today - 4 * DAY) + "," + (today - 3 * DAY);
        sys.setString("sys_daily_active_time", older);
        // Clears the day already recorded by openPage; otherwise this start would be taken as the
        // same day and ignored.
        ReflectionHelpers.setStaticField(ScoreGuideManager.class, "lastActiveDay", 0L);
        controller.pause().stop();
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The oldest day is dropped and today is appended, keeping only the last three.
        String lastThree = (today - 4 * DAY) + "," + (today - 3 * DAY) + "," + today;
        assertEquals(lastThree, sys.getString("sys_daily_active_time"));

        // again the same day: kept as it is
        controller.pause().stop();
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lastThree, sys.getString("sys_daily_active_time"));
    }
}
