package com.ixvotec.sharebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * the interface of authorization info
 */
public interface AuthPlatform {

    /**
     * init the auth
     */
    public void init(Context activity);

    /**
     * auth login
     */
    void login(Activity activity);

    /**
     * login out
     */
    void loginOut(Context context);

    /**
     * check if login
     */
    boolean isLogin();

    /**
     * get token
     */
    String getToken();

    /**
     * get user info
     */
    public void requestUserInfo(Context context, AuthResultListener listener);

    /**
     * the call back of the auth activity
     */
    void onActivityResultForAuth(int requestCode, int resultCode, Intent data);
}
