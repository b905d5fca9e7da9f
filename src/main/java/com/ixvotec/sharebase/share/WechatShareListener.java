package com.ixvotec.sharebase.share;

import android.content.Context;

import com.ixvotec.sharebase.ShareParams;

/**
 * 微信、朋友圈分享
 */
public interface WechatShareListener {
    /**
     * 跳转到分享到微信
     */
    void onShareWechat(Context context, ShareParams params);

    /**
     * 跳转到分享到朋友圈
     */
    void onShareWechatTimeline(Context context, ShareParams params);
}
