package com.cmcm.picks.loader;

import com.cmcm.orion.picks.internal.AppDownloadInfo;

/**
 * AppDownloadInfo under the older stack's name, read through a() the address, b() the title, c() the
 * package, d() the resource type and e() the description.
 */
public class a extends AppDownloadInfo {
    public a(String title, String pkg, String url, int resType, String des) {
        super(title, pkg, url, resType, des, null, 0, null, null);
    }

    public String a() {
        return getUrl();
    }

    public String b() {
        return getTitle();
    }

    public String c() {
        return getPkg();
    }

    public int d() {
        return getResType();
    }

    public String e() {
        return getDes();
    }
}
