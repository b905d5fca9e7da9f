/*
 * Wraps the server's JSON object and reads and writes it by key. Getters use optString and optInt,
 * so a missing key yields "" or 0 rather than null or an exception. Setters go through put, and
 * toJson returns the live object, so changes on either side show in the other.
 */
package com.cmcm.orion.picks.internal.loader;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad as the ad server sends it: a JSON object whose keys the getters read. mt_type says what a
 * click does: 0x4 opens the landing page inside the app, 0x40 in the browser, 0x8 and 0x200 download
 * the app; an installed app is opened (through its deep link when it has one).
 */
public class Ad {
    /**
     * Read directly by subclasses such as AdItem.
     */
    protected final JSONObject mJson;

    public Ad() {
        // Every getter of an empty ad returns "" or 0.
        this(new JSONObject());
    }

    public Ad(JSONObject json) {
        mJson = json;
    }

    public JSONObject toJson() {
        return mJson;
    }

    protected void put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            // A JSONException, such as one for a NaN or infinite number, becomes an unchecked
            // IllegalArgumentException carrying the key.
            throw new IllegalArgumentException(key, e);
        }
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public String getDesc() {
        return mJson.optString("desc");
    }

    /**
     * Same key as getDesc; setDes writes "desc", so setDes then getDes round-trips.
     */
    public String getDes() {
        return getDesc();
    }

    public void setDes(String des) {
        put("desc", des);
    }

    public String getPkg() {
        return mJson.optString("pkg");
    }

    public void setPkg(String pkg) {
        put("pkg", pkg);
    }

    public String getPkgUrl() {
        return mJson.optString("pkg_url");
    }

    public void setPkgUrl(String pkgUrl) {
        put("pkg_url", pkgUrl);
    }

    public String getPicUrl() {
        return mJson.optString("pic_url");
    }

    public void setPicUrl(String picUrl) {
        put("pic_url", picUrl);
    }

    public String getPosid() {
        return mJson.optString("posid");
    }

    public void setPosid(String posid) {
        put("posid", posid);
    }

    public int getResType() {
        return mJson.optInt("res_type");
    }

    public void setResType(int resType) {
        put("res_type", resType);
    }

    public String getPkgSize() {
        return mJson.optString("pkg_size");
    }

    public void setPkgSize(String pkgSize) {
        put("pkg_size", pkgSize);
    }

    public int getRewardType() {
        return mJson.optInt("reward_type");
    }

    public void setRewardType(int rewardType) {
        put("reward_type", rewardType);
    }

    public String getOpenTrackingUrl() {
        return mJson.optString("open_tracking_url");
    }

    public void setOpenTrackingUrl(String url) {
        put("open_tracking_url", url);
    }

    public int getMtType() {
        return mJson.optInt("mt_type");
    }

    public int getAppShowType() {
        return mJson.optInt("app_show_type");
    }

    public String getDeepLink() {
        return mJson.optString("deeplink");
    }

    public boolean isDeepLink() {
        // A missing "deeplink" reads as "", so this is false.
        return !TextUtils.isEmpty(getDeepLink());
    }

    public boolean isOpenInternal() {
        // These checks compare for equality, so an mt_type such as 0x44 matches none of them.
        return getMtType() == 0x4;
    }

    public boolean isOpenBrowser() {
        return getMtType() == 0x40;
    }

    public boolean isDownloadType() {
        // Only these two exact values count as a download.
        return getMtType() == 0x8 || getMtType() == 0x200;
    }

    public String getClickTrackingUrl() {
        return mJson.optString("click_tracking_url");
    }
}
