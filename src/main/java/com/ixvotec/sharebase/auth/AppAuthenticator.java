package com.ixvotec.sharebase.auth;

import android.content.Context;

/**
 * 用于App层完成授权登录
 */
public interface AppAuthenticator {
    /**
     * 授权认证的过程
     */
    void auth(Context context);
}
