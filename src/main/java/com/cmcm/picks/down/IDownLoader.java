package com.cmcm.picks.down;

import com.cmcm.picks.loader.AppInfo;

import java.io.File;

/** What downloads the apps of the older stack: the SDK's own (DownLoader), or one the host sets through PicksMob. */
public interface IDownLoader {
    void startDown(AppInfo any, String posid, String title, boolean isAutoInstall);

    /** The app's downloaded APK, or null. */
    File isDowned(AppInfo any, String posid);

    void stopDown(AppInfo any);

    void clear();
}
