/*
 * Declares the three result codes an authorization flow reports through onLoginResult, plus a hook
 * for the app-side auth step that follows.
 */
package com.ixvotec.sharebase.auth;

public interface AuthCallback {
    /**
     * 成功
     */
    int ERR_OK = 0;

    /**
     * 用户取消
     */
    int ERR_USER_CANCEL = 1;

    /**
     * 失败
     */
    int ERR_FAILED = 2;

    /**
     * 授权结果
     */
    void onLoginResult(int result);

    /**
     * 授权之后调用App层授权逻辑
     */
    void callAppAuth();
}
