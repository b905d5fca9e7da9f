/*
 * Reports the outcome of a token refresh as one result code, using the same 0 to 2 values as the
 * login callbacks.
 */
package com.ixvotec.sharebase.login;

public interface RefreshTokenCallback {
    /**
     * 刷新成功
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
     * 刷新结果
     */
    void onRefreshTokenResult(int result);
}
