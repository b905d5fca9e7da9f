package com.cmcm.orion.picks.impl.init;

import android.content.Context;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.adsdk.AdSdk;

/** Sets the SDK up from an ad's context when the host has not called AdSdk.applicationInit. */
public class SdkInit {
    public static volatile boolean initialized;

    public static synchronized void init(Context context) {
        if (AdEnvironment.getContext() == null && context != null) {
            AdSdk.applicationInit(context, AdEnvironment.getMid(), "", false, true);
        }
        initialized = true;
    }
}
