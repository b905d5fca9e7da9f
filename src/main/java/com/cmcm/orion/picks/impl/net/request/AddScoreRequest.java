package com.cmcm.orion.picks.impl.net.request;

import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.ScoreRequestProxy;
import com.cmcm.orion.picks.impl.net.response.ScoreAddResponse;

/** Adds the user's score for an ad: sent to the ad's open-tracking address with the status scored. */
public class AddScoreRequest extends ScoreRequestProxy {
    public void request(String openTrackingUrl, int status, AdRequestCallback callback) {
        setBaseUrl(openTrackingUrl);
        setHttpMethod(HTTP_POST);
        addParams("status", status);
        makeRequest(new ScoreAddResponse(), callback);
    }
}
