/*
 * Stand-in: the analytics SDK's game API (not served by any registry). A small working replacement: it keeps
 * the levels being played and, in events, each level start and finish with the time played.
 */
package com.umeng.analytics.game;

import android.os.SystemClock;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UMGameAgent {
    private static final Map<String, Long> sStarted = new ConcurrentHashMap<>();

    public static void startLevel(String level) {
        sStarted.put(level, SystemClock.elapsedRealtime());
        MobclickAgent.events.add("level_start " + level);
        Log.i("UMGameAgent", "start " + level);
    }

    /** Reports the level's time; a level that was not started is not reported. */
    public static void finishLevel(String level) {
        Long start = sStarted.remove(level);
        if (start == null) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - start;
        MobclickAgent.events.add("level_finish " + level + " " + duration + "ms");
        Log.i("UMGameAgent", "finish " + level + " after " + duration + "ms");
    }
}
