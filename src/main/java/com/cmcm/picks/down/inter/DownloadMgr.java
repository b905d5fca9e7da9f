package com.cmcm.picks.down.inter;

import com.cmcm.orion.picks.down.DownloadTaskManager;

/** DownloadTaskManager under the older stack's name. */
public class DownloadMgr extends DownloadTaskManager {
    private DownloadMgr() {
    }

    public static DownloadTaskManager getInstanse() {
        return getInstance();
    }
}
