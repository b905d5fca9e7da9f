/*
 * Builds the config request on the config address, sets no HTTP method (the add-score and
 * red-packet requests set POST), and reads the answer with IconConfigResponse.
 */
package com.cmcm.orion.picks.impl.net.request;

import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.ScoreRequestProxy;
import com.cmcm.orion.picks.impl.net.response.IconConfigResponse;

/** Asks for the score config (the entrance icons). */
public class ScoreConfigRequest extends ScoreRequestProxy {
    public void request(AdRequestCallback callback) {
        setBaseUrl(SCORE_URL + "config");
        makeRequest(new IconConfigResponse(), callback);
    }
}
