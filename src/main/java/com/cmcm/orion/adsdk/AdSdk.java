package com.cmcm.orion.adsdk;

import android.content.Context;

/** The host's entry: called once from its Application (or the SDK's own service) before any ad call. */
public class AdSdk {
    public static void applicationInit(Context context, String mid, String channel, boolean debug, boolean mainProcess) {
        AdEnvironment.init(context, mid);
    }
}
