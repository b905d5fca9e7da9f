/*
 * Replays a timed list of sound effects and loops it. initTrack fills the list from the JSON
 * "play_track" arrays of inst, key and time. playRecord starts a java.util.Timer whose task calls
 * onTick every interval after a one-second delay. Each tick plays, through
 * NativeUtil.playSoundEffect, every entry whose time has passed since startTime. Once all entries
 * have played, the next tick starts over. Every public method and onTick synchronize on the
 * instance, which guards index, elapsed, startTime and the timer pair.
 */
package com.ixvotec.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackPlayer {
    private static TrackPlayer instance;

    /**
     * The instance is created on the first call and shared afterwards.
     */
    public static TrackPlayer getInstance() {
        if (instance == null) {
            synchronized (TrackPlayer.class) {
                instance = new TrackPlayer();
            }
        }

        return instance;
    }

    public class TrackEntry {
        public String inst;
        public String key;
        public int time;
    }

    private List<TrackEntry> entries = new ArrayList<>();
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Timer periods are in milliseconds, so ticks fire every 3 ms.
     */
    private long interval = 3; // 循环间隔
    private int index = 0;
    private long elapsed = 0;
    private long startTime;

    /**
     * A cancelled Timer cannot accept new tasks and a cancelled TimerTask cannot be scheduled
     * again. That is why stopRecord nulls both and this method builds fresh ones.
     */
    private void ensureTimer() {
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    onTick(this);
                }
            };
        }
    }

    public synchronized void playRecord() {
        stopRecord();
        ensureTimer();
        index = 0;
        elapsed = 0;
        // Placing startTime one second ahead matches the 1000 ms initial delay, so elapsed is near
        // 0 on the first tick.
        startTime = System.currentTimeMillis() + 1000;
        timer.schedule(timerTask, 1000, interval);
    }

    public synchronized void stopRecord() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public synchronized void onResume() {
        stopRecord();
        ensureTimer();
        // Subtracting elapsed resumes playback where the last tick left off, with index unchanged.
        // For example, if elapsed was 5000, the first tick after the delay computes about 5000 and
        // plays on from there.
        startTime = System.currentTimeMillis() + 1000 - elapsed;
        timer.schedule(timerTask, 1000, interval);
    }

    public synchronized void initTrack(String track) {
        if (TextUtils.isEmpty(track)) {
            return;
        }

        // An empty track returns before this point and keeps the old list. If parsing fails
        // partway, the entries added before the error remain.
        entries.clear();

        try {
            JSONObject obj = new JSONObject(track);
            if(!obj.isNull("play_track")) {
                JSONArray arr = obj.getJSONArray("play_track");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONArray item = arr.getJSONArray(i);
                        if (item != null) {
                            TrackEntry entry = new TrackEntry();
                            entry.inst = item.getString(0);
                            entry.key = item.getString(1);
                            // Times are milliseconds compared against elapsed. The tick loop stops
                            // at the first entry that is not yet due, so an entry listed after a
                            // later-timed one waits for that later time.
                            entry.time = item.getInt(2);
                            entries.add(entry);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private synchronized void onTick(TimerTask task) {
        // A tick that began before stopRecord took the lock belongs to a cancelled task: it does
        // nothing, so no stopped track plays on.
        if (task != timerTask) {
            return;
        }
        elapsed = System.currentTimeMillis() - startTime;
        int count = entries.size();

        // For example, with entries at 0, 500 and 500, a tick at elapsed 520 plays all three in
        // one pass and leaves index at 3.
        if (index < count) {
            while (index < count) {
                TrackEntry entry = entries.get(index);
                if (elapsed >= entry.time) {
                    Log.d("shengming", "android cell inst =" + entry.inst + " cell name =" + entry.key);
                    NativeUtil.playSoundEffect(entry.inst, entry.key);
                    ++index;
                } else {
                    break;
                }
            }
        } else {
            // This restarts the loop: playRecord resets index and elapsed and schedules a fresh
            // task after another second. With an empty list, every tick lands here, so nothing
            // plays and the timer is rebuilt each second.
            stopRecord();
            playRecord();
        }
    }
}
