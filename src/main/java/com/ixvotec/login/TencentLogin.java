/*
 * Implements the sharebase LoginManager on top of the WeChat OAuth client and WechatTokenStore.
 * The stored token is the only login state: getLoginPlatform, getToken and the validity checks
 * read the store on every call, and logout empties it. login and refreshAccessToken install an
 * AuthCallback on ShareAuthRegistry before calling auth, and login results flow through
 * onLoginResult to the callback set with setLoginCallback. The app id and secret are looked up by
 * package name on each use.
 */
package com.ixvotec.login;

import android.content.Context;

import com.ixvotec.share.ShareHelper;
import com.ixvotec.sharebase.AppConfig;
import com.ixvotec.sharebase.ShareAuthRegistry;
import com.ixvotec.sharebase.WechatTokenStore;
import com.ixvotec.sharebase.auth.AuthCallback;
import com.ixvotec.sharebase.auth.AuthResultListener;
import com.ixvotec.sharebase.auth.OAuthClient;
import com.ixvotec.sharebase.login.LoginManager;
import com.ixvotec.sharebase.login.PlatformLoginCallback;
import com.ixvotec.sharebase.login.RefreshTokenCallback;
import com.ixvotec.tile2.GameApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The Tencent sign-in: WeChat through the OAuth client the WeChat helper registers (its token lives in the
 * sharebase store). QQ's SDK is not in this build, so a QQ sign-in fails and its token is never valid.
 */
public class TencentLogin implements LoginManager {
    /** WeChat keeps a refresh token for 30 days. */
    private static final long REFRESH_TOKEN_LIFE = 30L * 24 * 3600 * 1000;

    private static final TencentLogin INSTANCE = new TencentLogin();
    /**
     * Set by the game's LoginManager; it may still be null, so every use checks it first.
     */
    private PlatformLoginCallback mLoginCallback;

    public static TencentLogin getInstance() {
        return INSTANCE;
    }

    public void setLoginCallback(PlatformLoginCallback callback) {
        mLoginCallback = callback;
    }

    private static Context context() {
        return GameApp.mContext;
    }

    private static String appId() {
        return AppConfig.getAppId(context().getPackageName());
    }

    private static String appSecret() {
        return AppConfig.getAppSecret(context().getPackageName());
    }

    /** The WeChat OAuth client, or null when WeChat is not in this build. */
    private static OAuthClient client() {
        // Null when WeChat is not supported, and every caller then fails at once.
        return ShareHelper.getInstance().isSupportWechat() ? ShareAuthRegistry.getInstance().getOAuthClient() : null;
    }

    private static WechatTokenStore.Token token() {
        return WechatTokenStore.getInstance().getToken(context(), appId());
    }

    @Override
    public void login(final int loginPlatform) {
        OAuthClient client = client();
        // Any other platform, QQ included, reports ERR_FAILED synchronously and leaves the store
        // untouched.
        if (loginPlatform != PLATFORM_WECHAT || client == null) {
            onLoginResult(loginPlatform, PlatformLoginCallback.ERR_FAILED);
            return;
        }
        // The registry holds a single callback, so this replaces whatever an earlier login or
        // refresh installed; only the last started auth is answered.
        ShareAuthRegistry.getInstance().setAuthCallback(new AuthCallback() {
            @Override
            public void onLoginResult(int result) {
                // Passes on the requested platform, because AuthCallback carries only the result.
                TencentLogin.this.onLoginResult(loginPlatform, result);
            }

            @Override
            public void callAppAuth() {
                if (mLoginCallback != null) {
                    mLoginCallback.callAppAuth();
                }
            }
        });
        // auth runs only after the callback is installed, so an early result is not lost.
        client.auth(context(), appId(), appSecret());
    }

    private void onLoginResult(int platform, int result) {
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(platform, result);
        }
    }

    @Override
    public void localLogin() {
        // Signs in again only when a token is stored, which getLoginPlatform reports as WeChat.
        if (getLoginPlatform() != PLATFORM_NONE) {
            login(getLoginPlatform());
        }
    }

    /** With a callback: a valid token answers at once, an expired one is refreshed first. Without: a silent refresh. */
    @Override
    public void refreshAccessToken(final RefreshTokenCallback callback) {
        OAuthClient client = client();
        // With no client or no stored token there is nothing to refresh, so the caller hears
        // ERR_FAILED at once.
        if (client == null || token() == null) {
            if (callback != null) {
                callback.onRefreshTokenResult(RefreshTokenCallback.ERR_FAILED);
            }
            return;
        }
        if (callback == null) {
            // The silent path installs no callback, so the caller never hears the result.
            client.refreshToken(context(), appId(), appSecret());
            return;
        }
        ShareAuthRegistry.getInstance().setAuthCallback(new AuthCallback() {
            @Override
            public void onLoginResult(int result) {
                callback.onRefreshTokenResult(result);
            }

            @Override
            public void callAppAuth() {
            }
        });
        // With a callback, the refresh goes through auth again and its result reaches the caller
        // through the callback above.
        client.auth(context(), appId(), appSecret());
    }

    @Override
    public boolean switchUser(boolean isShowLogin) {
        // Read before logout, which removes the token and would make getLoginPlatform answer
        // PLATFORM_NONE.
        int platform = getLoginPlatform();
        logout();
        if (isShowLogin && platform != PLATFORM_NONE) {
            login(platform);
        }
        // True when someone was signed in before the switch, whether or not the login is shown
        // again.
        return platform != PLATFORM_NONE;
    }

    @Override
    public String getToken() {
        WechatTokenStore.Token token = token();
        // Gives "" rather than null when there is no token or no access token.
        return token == null || token.accessToken == null ? "" : token.accessToken;
    }

    /** The signed-in user (id, name, url) from the last user info, empty when there is none. */
    @Override
    public HashMap<String, String> getUserInfo() {
        HashMap<String, String> info = new HashMap<>();
        String json = WechatTokenStore.getInstance().getUserInfo(context());
        if (json != null) {
            try {
                // Expects {"data":{...}}; a missing "data" throws and leaves the map empty, and
                // missing fields become "" through optString.
                JSONObject data = new JSONObject(json).getJSONObject("data");
                info.put("id", data.optString("id"));
                info.put("name", data.optString("name"));
                info.put("url", data.optString("url"));
            } catch (JSONException e) {
                // Drops any partial entries, so callers see either all three keys or none.
                info.clear();
            }
        }
        return info;
    }

    @Override
    public void getUserInfo(AuthResultListener listener) {
        OAuthClient client = client();
        if (client == null) {
            // Answered synchronously with failure and an empty payload.
            listener.onResp(false, "");
        } else {
            client.requestUserInfo(context(), listener);
        }
    }

    @Override
    public void logout() {
        // Token and user info go together; afterwards getLoginPlatform answers PLATFORM_NONE and
        // getUserInfo() is empty.
        WechatTokenStore.getInstance().removeToken(context(), appId());
        WechatTokenStore.getInstance().clearUserInfo(context(), appId());
    }

    @Override
    public int getLoginPlatform() {
        return token() != null ? PLATFORM_WECHAT : PLATFORM_NONE;
    }

    @Override
    public boolean isWechatAccessTokenValid() {
        WechatTokenStore.Token token = token();
        // expiresAt is compared with wall-clock milliseconds, so a token whose expiry equals the
        // current time already counts as expired.
        return token != null && token.accessToken != null && token.expiresAt > System.currentTimeMillis();
    }

    @Override
    public boolean isWechatRefreshTokenValid() {
        WechatTokenStore.Token token = token();
        // The refresh token counts as valid for REFRESH_TOKEN_LIFE after issuedAt: 30 × 24 × 3600
        // × 1000 = 2,592,000,000 ms.
        return token != null && token.refreshToken != null && token.issuedAt + REFRESH_TOKEN_LIFE > System.currentTimeMillis();
    }

    @Override
    public boolean isQQAccessTokenValid() {
        // The QQ SDK is not in this build, so a QQ token is never valid.
        return false;
    }
}
