package com.cmcm.picks.init;

import com.cmcm.picks.down.IDownLoader;

/** Holds the downloader set through PicksMob.setDownLoader (getDownLoader()), null when none was. */
public class DownLoaderHolder {
    private static final DownLoaderHolder sInstance = new DownLoaderHolder();
    private IDownLoader mDownLoader;

    public static DownLoaderHolder getInstance() {
        return sInstance;
    }

    void setDownLoader(IDownLoader downLoader) {
        mDownLoader = downLoader;
    }

    public IDownLoader getDownLoader() {
        return mDownLoader;
    }
}
