package com.cmcm.picks.loader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The apps waiting in the older stack's download queue, in order, one per package, while the process lives. */
public class MarketStorage {
    private static final MarketStorage sInstance = new MarketStorage();
    private final List<Ad> mAds = new ArrayList<>();

    public static MarketStorage getInstance() {
        return sInstance;
    }

    public synchronized List<Ad> getAds() {
        return new ArrayList<>(mAds);
    }

    /** Queues the ad under its position, in place of the package's earlier entry. */
    public synchronized void addAd(String posid, Ad ad) {
        removeAd(ad.getPkg());
        ad.setPosid(posid);
        mAds.add(ad);
    }

    public synchronized void removeAd(String pkg) {
        for (Iterator<Ad> it = mAds.iterator(); it.hasNext(); ) {
            if (it.next().getPkg().equals(pkg)) {
                it.remove();
            }
        }
    }
}
