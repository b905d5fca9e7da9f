/*
 * Receives the broadcasts that NotificationScheduler's alarms fire and hands them back to the
 * scheduler. ACTION_SHOW shows the notification with the title, content and data carried in the
 * extras, ACTION_CLEAR cancels it by id, and any other action is ignored.
 */
package com.ixvotec.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Answers NotificationScheduler's alarms: shows or clears the notification they carry.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to id 0 when the extra is missing.
        int id = intent.getIntExtra(NotificationScheduler.EXTRA_ID, 0);
        if (NotificationScheduler.ACTION_SHOW.equals(intent.getAction())) {
            NotificationScheduler.getInstance().showNotification(id,
                    intent.getStringExtra(NotificationScheduler.EXTRA_TITLE),
                    intent.getStringExtra(NotificationScheduler.EXTRA_CONTENT),
                    intent.getStringExtra(NotificationScheduler.EXTRA_DATA));
        } else if (NotificationScheduler.ACTION_CLEAR.equals(intent.getAction())) {
            NotificationScheduler.getInstance().clearNotification(id);
        }
    }
}
