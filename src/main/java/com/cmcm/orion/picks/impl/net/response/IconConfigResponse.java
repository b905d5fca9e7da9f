/*
 * Reads the data object of the config answer into an IconConfig holding one icon address and a
 * list of addresses.
 */
package com.cmcm.orion.picks.impl.net.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The score config: the entrance icon's address and the addresses it is picked from. */
public class IconConfigResponse extends BaseResponse {
    /**
     * Set only when the answer has a data object, because parseData runs only then; otherwise
     * getIconConfig returns null.
     */
    private IconConfig mIconConfig;

    public static class IconConfig {
        public String iconUrl;
        public List<String> iconUrlList = new ArrayList<>();
    }

    public IconConfig getIconConfig() {
        return mIconConfig;
    }

    @Override
    protected void parseData(JSONObject data) throws JSONException {
        mIconConfig = new IconConfig();
        mIconConfig.iconUrl = data.optString("icon_url");
        JSONArray list = data.optJSONArray("icon_url_list");
        // A missing list leaves iconUrlList empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            mIconConfig.iconUrlList.add(list.getString(i));
        }
    }
}
