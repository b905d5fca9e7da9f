package com.cmcm.picks.loader;

import com.cmcm.orion.picks.internal.loader.AdItem;

import org.json.JSONObject;

/** AdItem under the older stack's name; a new one counts as received now. */
public class Ad extends AdItem {
    public Ad() {
        super(new JSONObject());
    }
}
