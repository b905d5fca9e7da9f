/*
 * Keeps WeChat sign-in data in one private SharedPreferences file. Each app id has one JSON token
 * under "token_" plus that id, while a single user-info string and its fetch time are shared by
 * all app ids. saveToken(String) turns the OAuth answer's relative expires_in into absolute
 * expiresAt and issuedAt times before storing. getToken reads the same JSON keys back. Writes go
 * through apply, which updates the in-memory values at once and writes to disk later.
 */
package com.ixvotec.sharebase;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat sign-in store: the token of each app id, and the last user info with the time it was fetched.
 */
public final class WechatTokenStore {
    /**
     * The singleton holds no state of its own; everything lives in the preferences file.
     */
    private static final WechatTokenStore INSTANCE = new WechatTokenStore();
    private static final String PREFS = "sharebase_wechat";
    private static final String KEY_USER = "user_info";
    private static final String KEY_USER_TIME = "user_info_time";

    /** One token: the access token, its expiry (ms), the refresh token, openid, unionid, when it was issued (ms). */
    public static class Token {
        public String accessToken;
        /**
         * Absolute epoch time in ms: issued at now with expires_in 7200, it is now + 7,200,000.
         */
        public long expiresAt;
        public String refreshToken;
        public String openId;
        public String unionId;
        public long issuedAt;
    }

    private WechatTokenStore() {
    }

    public static WechatTokenStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored token of that app id, or null. */
    public Token getToken(Context context, String appKey) {
        String stored = prefs(context).getString("token_" + appKey, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Token token = new Token();
            // A field saved as null was dropped by put, so here it is missing and comes back as
            // null through the fallback; a missing long reads as 0.
            token.accessToken = json.optString("access_token", null);
            token.expiresAt = json.optLong("expires_at");
            token.refreshToken = json.optString("refresh_token", null);
            token.openId = json.optString("openid", null);
            token.unionId = json.optString("unionid", null);
            token.issuedAt = json.optLong("issued_at");
            return token;
        } catch (JSONException e) {
            return null;
        }
    }

    public void removeToken(Context context, String appKey) {
        prefs(context).edit().remove("token_" + appKey).apply();
    }

    /** Reads the OAuth API's token answer, stores it and gives it back. */
    public Token saveToken(Context context, String appKey, String tokenJson) {
        Token token = new Token();
        try {
            JSONObject json = new JSONObject(tokenJson);
            long now = System.currentTimeMillis();
            token.accessToken = json.optString("access_token", null);
            // expires_in is in seconds, so it is multiplied by 1000. If the key is missing, it
            // reads as 0 and expiresAt equals now.
            token.expiresAt = now + json.optLong("expires_in") * 1000;
            token.refreshToken = json.optString("refresh_token", null);
            token.openId = json.optString("openid", null);
            token.unionId = json.optString("unionid", null);
            token.issuedAt = now;
        } catch (JSONException e) {
            return token;
        }
        // Stored through the Token overload, so both writers use the same key names.
        saveToken(context, appKey, token);
        return token;
    }

    /** A new sign-in: the user info of the last one is dropped. */
    public void clearUserInfo(Context context, String appKey) {
        // Both keys are shared by all app ids, so this clears the user info whatever appKey is
        // passed.
        prefs(context).edit().remove(KEY_USER).remove(KEY_USER_TIME).apply();
    }

    public void saveToken(Context context, String appKey, Token token) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", token.accessToken);
            json.put("expires_at", token.expiresAt);
            json.put("refresh_token", token.refreshToken);
            json.put("openid", token.openId);
            json.put("unionid", token.unionId);
            json.put("issued_at", token.issuedAt);
        } catch (JSONException e) {
            return;
        }
        // Replaces any earlier token of that app id.
        prefs(context).edit().putString("token_" + appKey, json.toString()).apply();
    }

    public long getUserInfoTime(Context context) {
        // Gives 0 when no time has been saved.
        return prefs(context).getLong(KEY_USER_TIME, 0);
    }

    public String getUserInfo(Context context) {
        return prefs(context).getString(KEY_USER, null);
    }

    public void saveUserInfo(Context context, String userJson) {
        // Saves only the text; the fetch time is stored separately through saveUserInfoTime.
        prefs(context).edit().putString(KEY_USER, userJson).apply();
    }

    public void saveUserInfoTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_USER_TIME, time).apply();
    }
}
