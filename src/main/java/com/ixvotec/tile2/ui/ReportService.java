package com.ixvotec.tile2.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixvotec.cloud.CloudDataManager;
import com.ixvotec.util.device.ReportPrefs;

/**
 * The reporting service. The game tells it, by the command_start_report extra, which of its data
 * changed: the reporting time is stamped, and changed cloud data is read again.
 */
public class ReportService extends Service {

    public static final String EXTRA_COMMAND = "command_start_report";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent == null ? null : intent.getStringExtra(EXTRA_COMMAND);
        Log.d("ReportService", "command " + command);
        if ("command_notify_cd_fragment_data_changed".equals(command)
                || "command_notify_public".equals(command)
                || "command_notify_cloud_data_changed".equals(command)) {
            ReportPrefs.getInstance().setSrvReportTime(System.currentTimeMillis());
            if ("command_notify_cloud_data_changed".equals(command)) {
                CloudDataManager.getInstance().refreshData(this, false);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
