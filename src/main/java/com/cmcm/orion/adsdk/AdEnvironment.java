package com.cmcm.orion.adsdk;

import android.content.Context;

import com.cmcm.orion.picks.internal.AdReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what the host hands in at start (the application context and the media id) and sends the
 * SDK's own reports: the host's page events ("other" reports) and the brand video events.
 */
public class AdEnvironment {
    private static Context sContext;
    private static String sMid;

    static void init(Context context, String mid) {
        sContext = context.getApplicationContext();
        sMid = mid;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getMid() {
        return sMid;
    }

    /**
     * @param kind 0 a page resumed, 1 a page paused, 2 an event named by {@code event}
     */
    public static void doOtherReport(Context context, int kind, String event, Map<String, String> extras) {
        Map<String, String> params = extras == null ? new HashMap<String, String>() : new HashMap<>(extras);
        params.put("kind", String.valueOf(kind));
        if (event != null) {
            params.put("event", event);
        }
        if (context != null) {
            params.put("page", context.getClass().getSimpleName());
        }
        AdReporter.report("other", null, null, null, params);
    }

    public static void doBrandVideoCardReport(AdEventType.Event event, String posId, String type, long ms,
                                              String reason, Map<String, String> extras) {
        Map<String, String> params = extras == null ? new HashMap<String, String>() : new HashMap<>(extras);
        params.put("event", event.name());
        params.put("type", type);
        params.put("ms", String.valueOf(ms));
        if (reason != null) {
            params.put("reason", reason);
        }
        AdReporter.report("brand_video", null, posId, null, params);
    }
}
