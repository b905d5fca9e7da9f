/*
 * Builds a download event's parameters and sends them through AdReporter under the "download"
 * name, with the position id and no ad.
 */
package com.cmcm.orion.adsdk;

import com.cmcm.orion.picks.internal.AdReporter;

import java.util.HashMap;
import java.util.Map;

/** AdEnvironment under the name the download code uses, with its download report. */
public class OrionSdk extends AdEnvironment {
    public static void doDownloadApkReport(ReportConstants.DownloadEvent event, String posId, String pkg, long time,
                                           String reason, Map<String, String> extras) {
        // The extras are copied, so the caller's map is left unchanged; a null map starts empty,
        // and reason is added only when non-null.
        Map<String, String> params = extras == null ? new HashMap<String, String>() : new HashMap<>(extras);
        params.put("event", event.name());
        params.put("time", String.valueOf(time));
        if (reason != null) {
            params.put("reason", reason);
        }
        AdReporter.report("download", null, posId, null, params);
    }
}
