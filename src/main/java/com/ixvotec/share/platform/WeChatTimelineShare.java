/*
 * Uses WeChatShare's parameters, callback and result handling unchanged, but hands the share to
 * the helper's timeline send, so it goes to WeChat moments instead of a chat.
 */
package com.ixvotec.share.platform;

import android.app.Activity;

import com.ixvotec.sharebase.ShareParams;
import com.ixvotec.sharebase.share.WechatShareListener;

/** Shares to the WeChat moments (timeline). */
public class WeChatTimelineShare extends WeChatShare {
    public WeChatTimelineShare(Activity activity) {
        super(activity);
    }

    @Override
    protected void send(WechatShareListener listener, ShareParams params) {
        listener.onShareWechatTimeline(mActivity, params);
    }
}
