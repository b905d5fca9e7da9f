package com.cmcm.orion.picks.down.env;

import android.content.Context;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.down.install.ApkInstaller;

/**
 * Readies the download engine where it runs (the download service calls it): the engine works in
 * the SDK's context, which a process started without the host's init gets here, and hears the
 * installs of the apps it downloaded.
 */
public class DownLoadApplication {
    private static final DownLoadApplication sInstance = new DownLoadApplication();

    public static DownLoadApplication getInstance() {
        return sInstance;
    }

    public void init(Context context, boolean mainProcess) {
        if (AdEnvironment.getContext() == null) {
            AdSdk.applicationInit(context, null, "", false, mainProcess);
        }
        ApkInstaller.init(context);
    }
}
