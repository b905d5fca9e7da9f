package com.cmcm.picks.init;

import com.cmcm.picks.down.IDownLoader;

/** Holds the downloader set through PicksMob.setDownLoader (b()), null when none was. */
public class a {
    private static final a sInstance = new a();
    private IDownLoader mDownLoader;

    public static a a() {
        return sInstance;
    }

    void a(IDownLoader downLoader) {
        mDownLoader = downLoader;
    }

    public IDownLoader b() {
        return mDownLoader;
    }
}
