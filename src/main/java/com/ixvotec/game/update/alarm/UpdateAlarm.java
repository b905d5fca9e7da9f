/*
 * Schedules a daily, inexact, repeating alarm that starts UpdateService; the first firing comes
 * one day after the call.
 */
package com.ixvotec.game.update.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixvotec.game.update.download.UpdateService;

/** Starts UpdateService about once a day, as a background check. */
public class UpdateAlarm {

    public static void setUpdateServiceAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so a
        // repeat call replaces the existing alarm instead of adding another.
        PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC does not wake the device, so a due check waits until it is awake.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pi);
    }
}
