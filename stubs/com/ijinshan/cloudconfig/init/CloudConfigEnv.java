/*
 * Stand-in: the cloud config SDK (not served by any registry). A small working replacement: it pulls the
 * config document from the cloud config server (here its stand-in, stubserver.CloudConfigServer) and keeps it
 * on the device. This class holds the SDK's application context.
 */
package com.ijinshan.cloudconfig.init;

import android.content.Context;

public class CloudConfigEnv {
    private static Context sContext;

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
