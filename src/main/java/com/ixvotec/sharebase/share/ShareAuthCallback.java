/*
 * Gives sharing code its own name for AuthCallback, with the same result codes and methods.
 */
package com.ixvotec.sharebase.share;

import com.ixvotec.sharebase.auth.AuthCallback;

public interface ShareAuthCallback extends AuthCallback {
    // 暂无扩展
}
