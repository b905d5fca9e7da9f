package com.cmcm.orion.picks.internal.loader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An ad of a response, with what the native and interstitial views show of it. */
public class AdItem extends Ad {
    public AdItem() {
    }

    /** Stamps the time of receipt as create_time when the server did not send one. */
    public AdItem(JSONObject json) {
        super(json);
        if (!json.has("create_time")) {
            put("create_time", System.currentTimeMillis());
        }
    }

    public String getBackground() {
        return mJson.optString("background");
    }

    public String getButtonTxt() {
        return mJson.optString("button_txt");
    }

    public String getThirdImpUrl() {
        return mJson.optString("third_imp_url");
    }

    public List<String> getExtPics() {
        JSONArray array = mJson.optJSONArray("ext_pics");
        List<String> pics = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            pics.add(array.optString(i));
        }
        return pics;
    }

    public String getExtPick() {
        return mJson.optString("ext_pick");
    }

    public int getPriority() {
        return mJson.optInt("priority");
    }

    public String getDownloadNum() {
        return mJson.optString("download_num");
    }

    public double getRating() {
        return mJson.optDouble("rating", 0);
    }

    public String getSource() {
        return mJson.optString("source");
    }

    public long getCreateTime() {
        return mJson.optLong("create_time");
    }

    /** An ad may be shown until its cache_time (seconds, an hour when not sent) has passed since it came. */
    public boolean isAvailable() {
        return System.currentTimeMillis() < getCreateTime() + mJson.optLong("cache_time", 3600) * 1000;
    }

    /** Whether the user has tapped this ad (a score ad scores its first tap only). */
    public boolean isClicked() {
        return mJson.optBoolean("clicked");
    }

    public void setAdClicked(boolean clicked) {
        put("clicked", clicked);
    }

    public String getExtension() {
        return mJson.optString("extension");
    }

    public MpaModule getMpaModule() {
        JSONObject mpa = mJson.optJSONObject("mpa");
        return mpa == null ? null : new MpaModule(mpa);
    }

    public String getMpa() {
        JSONObject mpa = mJson.optJSONObject("mpa");
        return mpa == null ? null : mpa.toString();
    }

    public String getHtml() {
        return mJson.optString("html");
    }

    public boolean isShowed() {
        return mJson.optBoolean("showed");
    }

    public int getAppId() {
        return mJson.optInt("app_id");
    }

    public String getAdChoiceUrl() {
        return mJson.optString("adchoice_url");
    }

    public int getRewardScore() {
        return mJson.optInt("reward_score");
    }

    public String getAppName() {
        return mJson.optString("app_name");
    }
}
