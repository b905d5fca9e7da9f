package com.cmcm.orion.picks.impl.storage;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.picks.down.DownloadHelper;

import java.io.File;

/** Where the SDK keeps the files of an ad's addresses: one file per address, named by its MD5. */
public class CacheStorage {
    public static File getFile(String url) {
        File dir = new File(AdEnvironment.getContext().getCacheDir(), "orion_cache");
        dir.mkdirs();
        return new File(dir, DownloadHelper.md5(url));
    }

    public static String getFilePath(String url) {
        return getFile(url).getAbsolutePath();
    }
}
