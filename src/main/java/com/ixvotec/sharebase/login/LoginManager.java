/*
 * Declares the login operations callers use: pick a platform, log in or out, switch user, read the
 * token and user info, and refresh or check access tokens.
 */
package com.ixvotec.sharebase.login;

import com.ixvotec.sharebase.auth.AuthResultListener;

import java.util.HashMap;

/**
 * CP调用
 *
 */
public interface LoginManager {
    /**
     *	登录平台
     */
    int PLATFORM_NONE = 0;
    /**
     * The platform ids are distinct single bits (1, 2, 4), so they can be combined in one int, and
     * PLATFORM_NONE is zero.
     */
    int PLATFORM_WECHAT = 1;
    int PLATFORM_QQ = 1<<1;
    int PLATFORM_QQHALL = 1<<2;

    /**
     * 切换用户
     */
    boolean switchUser(boolean isShowLogin);

    String getToken();

    HashMap<String, String> getUserInfo();

    /**
     * This overload passes its outcome to the listener's onResp instead of returning a map.
     */
    void getUserInfo(AuthResultListener listener);

    void logout();

    int getLoginPlatform();

    /**
     * 明确登录逻辑
     */
    void login(int loginPlatform);

    //本地登录，需要判断本地Token过期
    void localLogin();

    void refreshAccessToken(RefreshTokenCallback callback);

    boolean isWechatAccessTokenValid();

    boolean isWechatRefreshTokenValid();

    boolean isQQAccessTokenValid();


}
