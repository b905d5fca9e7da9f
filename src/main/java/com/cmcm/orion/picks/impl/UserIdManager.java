package com.cmcm.orion.picks.impl;

import com.cmcm.orion.picks.api.ScoreRequestCallback;
import com.cmcm.orion.picks.api.ScoreRequestProxy;
import com.cmcm.orion.picks.api.ScoreUserData;
import com.cmcm.orion.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the score server who this device's user is (its device id, user id and token) and keeps the
 * answer in ScoreUserData, whose device id every later score request carries.
 */
public class UserIdManager {
    public static void requestUserId() {
        ScoreRequestProxy request = new ScoreRequestProxy();
        request.setBaseUrl(ScoreRequestProxy.SCORE_URL + "user");
        request.makeRequest(new ScoreRequestCallback() {
            @Override
            public void onResult(int code, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code") == 200 && data != null) {
                        ScoreUserData user = ScoreUserData.getInstance();
                        user.setDeviceId(data.optString("device_id"));
                        user.setUserId(data.optString("user_id"));
                        user.setToken(data.optString("token"));
                    }
                } catch (JSONException | NullPointerException e) {
                    Logger.debug("OrionScore", "requestUserId: no user: " + result);
                }
            }
        });
    }
}
