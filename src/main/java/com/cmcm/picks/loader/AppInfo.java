package com.cmcm.picks.loader;

import com.cmcm.orion.picks.internal.AppDownloadInfo;

/**
 * AppDownloadInfo under the older stack's name, made from the title, package, address, resource type
 * and description.
 */
public class AppInfo extends AppDownloadInfo {
    public AppInfo(String title, String pkg, String url, int resType, String des) {
        super(title, pkg, url, resType, des, null, 0, null, null);
    }
}
