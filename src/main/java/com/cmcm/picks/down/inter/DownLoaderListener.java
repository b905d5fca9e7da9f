package com.cmcm.picks.down.inter;

/** Hears the older stack's downloads end and their apps get installed. */
public interface DownLoaderListener {
    void downLoadComplete(String pkg);

    void installComplete(String pkg);
}
