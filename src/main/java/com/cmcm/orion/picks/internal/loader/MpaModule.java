package com.cmcm.orion.picks.internal.loader;

import org.json.JSONObject;

/** The "mpa" sub-record of an ad, as the ad server sends it. */
public class MpaModule {
    private final JSONObject mJson;

    public MpaModule(JSONObject json) {
        mJson = json;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
