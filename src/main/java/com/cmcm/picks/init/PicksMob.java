package com.cmcm.picks.init;

import com.cmcm.picks.down.IDownLoader;

/** The older SDK's download settings: the host may set a downloader of its own; the SDK has one (DownLoader). */
public class PicksMob {
    private static final PicksMob sInstance = new PicksMob();

    public static PicksMob getInstance() {
        return sInstance;
    }

    public void setDownLoader(IDownLoader downLoader) {
        DownLoaderHolder.getInstance().setDownLoader(downLoader);
    }

    public boolean hasInternalDownLoader() {
        return true;
    }
}
