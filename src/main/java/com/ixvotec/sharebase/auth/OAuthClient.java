package com.ixvotec.sharebase.auth;

import android.content.Context;

/**
 * a interface for system auth
 */
public interface OAuthClient {

    /**
     * auth init
     */
    public void auth(Context activity, String platformId, String info);

    /**
     * get user info
     */
    void requestUserInfo(Context context, AuthResultListener listener);

    /**
     * refresh Token
     */
    public void refreshToken(Context activity, String platformId, String info);

}
