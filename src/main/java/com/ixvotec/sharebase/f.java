package com.ixvotec.sharebase;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat sign-in store: the token of each app id, and the last user info with the time it was fetched.
 */
public final class f {
    private static final f INSTANCE = new f();
    private static final String PREFS = "sharebase_wechat";
    private static final String KEY_USER = "user_info";
    private static final String KEY_USER_TIME = "user_info_time";

    /** One token: a access token, b its expiry (ms), c refresh token, d openid, e unionid, f when it was issued (ms). */
    public static class a_2 {
        public String a;
        public long b;
        public String c;
        public String d;
        public String e;
        public long f;
    }

    private f() {
    }

    public static f a() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored token of that app id, or null. */
    public a_2 c(Context context, String appKey) {
        String stored = prefs(context).getString("token_" + appKey, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            a_2 token = new a_2();
            token.a = json.optString("access_token", null);
            token.b = json.optLong("expires_at");
            token.c = json.optString("refresh_token", null);
            token.d = json.optString("openid", null);
            token.e = json.optString("unionid", null);
            token.f = json.optLong("issued_at");
            return token;
        } catch (JSONException e) {
            return null;
        }
    }

    public void d(Context context, String appKey) {
        prefs(context).edit().remove("token_" + appKey).apply();
    }

    /** Reads the OAuth API's token answer, stores it and gives it back. */
    public a_2 a(Context context, String appKey, String tokenJson) {
        a_2 token = new a_2();
        try {
            JSONObject json = new JSONObject(tokenJson);
            long now = System.currentTimeMillis();
            token.a = json.optString("access_token", null);
            token.b = now + json.optLong("expires_in") * 1000;
            token.c = json.optString("refresh_token", null);
            token.d = json.optString("openid", null);
            token.e = json.optString("unionid", null);
            token.f = now;
        } catch (JSONException e) {
            return token;
        }
        a(context, appKey, token);
        return token;
    }

    /** A new sign-in: the user info of the last one is dropped. */
    public void b(Context context, String appKey) {
        prefs(context).edit().remove(KEY_USER).remove(KEY_USER_TIME).apply();
    }

    public void a(Context context, String appKey, a_2 token) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", token.a);
            json.put("expires_at", token.b);
            json.put("refresh_token", token.c);
            json.put("openid", token.d);
            json.put("unionid", token.e);
            json.put("issued_at", token.f);
        } catch (JSONException e) {
            return;
        }
        prefs(context).edit().putString("token_" + appKey, json.toString()).apply();
    }

    public long b(Context context) {
        return prefs(context).getLong(KEY_USER_TIME, 0);
    }

    public String a(Context context) {
        return prefs(context).getString(KEY_USER, null);
    }

    public void a(Context context, String userJson) {
        prefs(context).edit().putString(KEY_USER, userJson).apply();
    }

    public void a(Context context, long time) {
        prefs(context).edit().putLong(KEY_USER_TIME, time).apply();
    }
}
