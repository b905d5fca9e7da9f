/*
 * Schedules local notifications through a broadcast PendingIntent to NotificationReceiver, using
 * the notification id as the request code and a one-shot or repeating RTC_WAKEUP alarm. The
 * receiver calls back showNotification or clearNotification. Because PendingIntents match on
 * request code and action but not extras, scheduling again with the same id and action replaces
 * the pending alarm with FLAG_UPDATE_CURRENT extras. Show and clear alarms for one id differ by
 * action and coexist.
 */
package com.ixvotec.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The game's local notifications: shown now, or at a date (and again at an interval) through an alarm that
 * NotificationReceiver answers; cleared now or at a date. Dates are "yyyy-MM-dd HH:mm:ss" in local time.
 */
public class NotificationScheduler {
    private static final String TAG = "NotificationScheduler";
    public static final String ACTION_SHOW = "com.ixvotec.tiles2.notification.SHOW";
    public static final String ACTION_CLEAR = "com.ixvotec.tiles2.notification.CLEAR";
    public static final String EXTRA_ID = "notification_id";
    public static final String EXTRA_TITLE = "notification_title";
    public static final String EXTRA_CONTENT = "notification_content";
    public static final String EXTRA_DATA = "notification_extra_data";
    private static final String CHANNEL_ID = "game";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final NotificationScheduler sInstance = new NotificationScheduler();

    public static NotificationScheduler getInstance() {
        return sInstance;
    }

    /** Shows the notification at dateString, then every intervalMs when that is above 0. */
    public void scheduleNotification(int id, String title, String content, String extraData, String dateString,
                                     int intervalMs) {
        long at = parseDate(dateString);
        if (at < 0) {
            // A missing or unparseable date starts one interval from now. For example, a bad date
            // with intervalMs 60000 fires in a minute and then every minute; with 0 it fires at
            // once.
            at = System.currentTimeMillis() + Math.max(intervalMs, 0);
        }
        Intent intent = receiverIntent(ACTION_SHOW, id)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_DATA, extraData);
        // FLAG_IMMUTABLE is needed when targeting newer Android versions, and FLAG_UPDATE_CURRENT
        // puts the new title, content and data into an already pending intent for this id.
        PendingIntent pi = PendingIntent.getBroadcast(GameApp.mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (intervalMs > 0) {
            // Repeating alarms are inexact on newer Android versions, so the shows can drift from
            // the exact interval.
            alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, at, intervalMs, pi);
        } else {
            alarmManager().set(AlarmManager.RTC_WAKEUP, at, pi);
        }
    }

    public void showNotification(int id, String title, String content, String extraData) {
        NotificationManager nm = notificationManager();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every show; creating a channel that already exists does not change its
            // importance.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    GameApp.mContext.getApplicationInfo().loadLabel(GameApp.mContext.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(GameApp.mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(GameApp.mContext);
        }
        // Tapping opens AppActivity with the id and extra data; NEW_TASK is needed because the
        // context is not an activity.
        Intent open = new Intent(GameApp.mContext, AppActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_DATA, extraData);
        // An icon of 0 means the app declares none, so the platform's default app icon is used.
        int icon = GameApp.mContext.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(GameApp.mContext, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(id, builder.build());
    }

    /** Clears the notification at the date, or now when the date is missing or past. */
    public void scheduleClearNotification(int id, String date) {
        long at = parseDate(date);
        // parseDate gives -1 for a missing or bad date, which is always at or before now, so such
        // a date clears immediately.
        if (at <= System.currentTimeMillis()) {
            clearNotification(id);
            return;
        }
        // The ACTION_CLEAR intent differs from the show intent by action, so it does not replace a
        // pending show alarm for the same id.
        PendingIntent pi = PendingIntent.getBroadcast(GameApp.mContext, id, receiverIntent(ACTION_CLEAR, id),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager().set(AlarmManager.RTC_WAKEUP, at, pi);
    }

    public void clearNotification(int id) {
        notificationManager().cancel(id);
    }

    public void cancelNotificationSchedule(int id) {
        // FLAG_NO_CREATE looks up only an existing show intent and gives null otherwise; any
        // pending clear alarm for this id stays.
        PendingIntent pi = PendingIntent.getBroadcast(GameApp.mContext, id, receiverIntent(ACTION_SHOW, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            alarmManager().cancel(pi);
            // Cancelling the PendingIntent itself as well means a later lookup with FLAG_NO_CREATE
            // finds nothing.
            pi.cancel();
        }
    }

    private Intent receiverIntent(String action, int id) {
        return new Intent(GameApp.mContext, NotificationReceiver.class).setAction(action).putExtra(EXTRA_ID, id);
    }

    private long parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return -1;
        }
        try {
            // Parsed in the device's default time zone; Locale.US keeps the digits independent of
            // the user's locale.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            Log.w(TAG, "not a date: " + date);
            return -1;
        }
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) GameApp.mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) GameApp.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
