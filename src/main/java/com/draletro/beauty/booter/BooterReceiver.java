package com.draletro.beauty.booter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.draletro.beauty.services.MsgService;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Keeps the message service running: started when the device has booted, and again by
 * AlarmReceiver on a repeating alarm that MsgService installs and the core module cancels on
 * pause. A service that is already running only gets onStartCommand.
 */
public class BooterReceiver extends BroadcastReceiver {
    private static final String TAG = "BooterReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; the alarm comes through AlarmReceiver instead.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            startMsgService(context);
        }
    }

    static void startMsgService(Context context) {
        try {
            // startService can throw, e.g. IllegalStateException when the app may not start a
            // service from the background; the failure is only logged and the next alarm tries
            // again.
            context.startService(new Intent(context, MsgService.class));
        } catch (Exception ex) {
            Logger.e(TAG, "cannot start msg service, " + ex.getMessage());
        }
    }

    /**
     * Fired every 15 minutes (inexact, not waking the device) while the alarm is installed.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "svr alarm");
            startMsgService(context);
        }

        public static void installSvrAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device; the first call comes one interval from
            // now, not at once.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent(context));
        }

        public static void cancelSvrAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent(context));
        }

        static PendingIntent alarmIntent(Context context) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Same target, request code and flags on every call, so cancelSvrAlarm gets a
            // PendingIntent that matches the installed one; FLAG_IMMUTABLE is required from
            // Android 12 on.
            return PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }
}
