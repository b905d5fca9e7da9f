/*
 * Answers the share server's session questions by asking the Tencent login singleton on every
 * call, so nothing is cached here. A user counts as logged in while the WeChat access token is
 * valid.
 */
package com.ixvotec.data;

import com.ixvotec.login.TencentLogin;
import com.ixvotec.sharebase.auth.TokenSession;

/** The game's session: the sign-in token that the share server is given. */
public class UserSession implements TokenSession {
    private static final UserSession INSTANCE = new UserSession();

    public static UserSession getInstance() {
        return INSTANCE;
    }

    @Override
    public String getToken() {
        return TencentLogin.getInstance().getToken();
    }

    @Override
    public boolean isLogin() {
        return TencentLogin.getInstance().isWechatAccessTokenValid();
    }

    @Override
    public void logout() {
        TencentLogin.getInstance().logout();
    }
}
