/*
 * Finds this process's name once, by matching its pid among the running app processes, and
 * compares that name with the package name. Both checks call init themselves, so callers need no
 * setup.
 */
package com.ixvotec.env;

import android.app.ActivityManager;
import android.content.Context;

import com.ixvotec.tile2.GameApp;

/**
 * Which of the app's processes this is: the UI process (named as the package) or the service process
 * (the package name with ":service").
 */
public class ProcessUtils {
    public static final String SERVICE_PROCESS_SUFFIX = ":service";
    private static String sPackageName;
    private static String sProcessName;

    public static synchronized void init(Context context) {
        // Once a name is known the lookup is skipped, so later calls cost only the lock.
        if (sProcessName != null) {
            return;
        }
        sPackageName = context.getPackageName();
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    sProcessName = info.processName;
                }
            }
        }
        // Without a matching pid the package name is used, so the process then counts as the UI
        // process; for example "com.x:service" matches the service check and "com.x" matches the
        // UI check.
        if (sProcessName == null) {
            sProcessName = sPackageName;
        }
    }

    public static boolean IsUIProcess() {
        init(GameApp.mContext);
        return sProcessName != null && sProcessName.equals(sPackageName);
    }

    public static boolean IsServiceProcess() {
        init(GameApp.mContext);
        return sProcessName != null && sProcessName.equals(sPackageName + SERVICE_PROCESS_SUFFIX);
    }
}
