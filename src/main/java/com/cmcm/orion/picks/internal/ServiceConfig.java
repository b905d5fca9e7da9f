package com.cmcm.orion.picks.internal;

import android.content.Context;

import com.cmcm.orion.picks.internal.loader.SharedPrefs;

/** How the download service runs, from the SDK's settings. */
public class ServiceConfig {
    /**
     * Above 0 the service is started as well as bound, so that it outlives its clients; 0 leaves it
     * bound only. 1 when the settings say nothing.
     */
    public static int getStartMode(Context context) {
        return new SharedPrefs(context, "orion_sdk_config").getInt("download_service_start_mode", 1);
    }
}
