/*
 * Stand-in: the analytics SDK's event API (not served by any registry). A small working replacement: each event
 * with its attributes is logged and kept, in order, in events, where a run or test reads what was reported.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    /** Each reported event as "id {attributes}". */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        String line = eventId + " " + new TreeMap<>(map);
        events.add(line);
        Log.i("MobclickAgent", line);
    }
}
