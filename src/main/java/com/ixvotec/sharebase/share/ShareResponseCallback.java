/*
 * Reports a share outcome as one code; these codes start at 1, unlike the 0-based login codes.
 */
package com.ixvotec.sharebase.share;

public interface ShareResponseCallback {
    /**
     * 分享成功
     */
    int SUCCESS = 1;

    /**
     * 用户取消
     */
    int CANCEL = 2;

    /**
     * 分享失败
     */
    int FAIL = 3;

    /**
     * 分享结果
     */
    void onResponse(int errCode);
}
