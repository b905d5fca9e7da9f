package com.cmcm.orion.picks.internal;

import android.content.Context;
import android.content.ContextWrapper;

/** The context the SDK opens an ad's target with. */
public class AdContextWrapper extends ContextWrapper {
    public AdContextWrapper(Context base) {
        super(base);
    }
}
