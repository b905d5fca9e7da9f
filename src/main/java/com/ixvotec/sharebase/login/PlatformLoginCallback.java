/*
 * Receives a login result tagged with the platform id; codes 0 to 2 match AuthCallback's, and code
 * 3 adds the case of an expired locally cached token.
 */
package com.ixvotec.sharebase.login;

public interface PlatformLoginCallback {
    /**
     * 登陆成功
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
     * 本地缓存的Token过期
     */
    int ERR_LOCAL_EXPIRED = 3;

    /**
     * 登陆结果
     */
    void onLoginResult(int platform, int result);

    /**
     * 独立授权成功后，由App层完成的授权认证逻辑
     */
    void callAppAuth();
}
