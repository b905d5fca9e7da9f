/*
 * Stand-in: the update module's statistics. The analytics service behind them is not rebuilt; each event is
 * written to the log with its values, in the order the callers give them.
 */
package com.ixvotec.game.update.report;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class StatsReporter {

    private static final String TAG = "StatsReporter";

    public static void reportBackground(Context context, int... values) {
        Log.i(TAG, "update_background " + Arrays.toString(values));
    }

    public static void whitetile2_upgrade(int netType, int... values) {
        Log.i(TAG, "whitetile2_upgrade net=" + netType + " " + Arrays.toString(values));
    }
}
