package com.cmcm.orion.picks.internal.loader;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The ad positions whose shows are counted: an ad object registers its position when it is made. */
public class AdShowLimiter {
    private static final Set<String> sPosids = new CopyOnWriteArraySet<>();

    public static void register(String posid) {
        if (posid != null) {
            sPosids.add(posid);
        }
    }
}
