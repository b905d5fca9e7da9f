/*
 * Single-method hook that takes a context and the share parameters for a share to Sina.
 */
package com.ixvotec.sharebase.share;

import android.content.Context;

import com.ixvotec.sharebase.ShareParams;

public interface SinaShareListener {
    /**
     * 跳转到新浪微博分享
     */
    void shareToSina(Context context, ShareParams params);
}
