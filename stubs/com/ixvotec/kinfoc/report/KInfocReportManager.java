/*
 * Stand-in: the reporting module that is built into the app from outside (not in the tree). A small working
 * replacement for the one member the game calls: it keeps the game user's ids that its reports carry.
 */
package com.ixvotec.kinfoc.report;

import android.util.Log;

public class KInfocReportManager {
    private static volatile String sGameUserUUID;
    private static volatile String sSocialId;

    public static void setGameUserUUID(String gameUserUUID, String socialId) {
        sGameUserUUID = gameUserUUID;
        sSocialId = socialId;
        Log.i("KInfocReportManager", "user " + gameUserUUID + " social " + socialId);
    }

    /** "uuid,socialId" as the reports carry them. */
    public static String getReportUser() {
        return sGameUserUUID + "," + sSocialId;
    }
}
