package com.cmcm.orion.picks.impl.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The score server's answer: {"code": 200, "message": "...", "data": {...}}. code is the server's
 * (200 done; 402, 403 and 410 refusals of a red packet); each kind of answer reads its own data.
 */
public class BaseResponse {
    public int code;
    public String message;

    public BaseResponse parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        code = json.optInt("code");
        message = json.optString("message");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            parseData(data);
        }
        return this;
    }

    protected void parseData(JSONObject data) throws JSONException {
    }
}
