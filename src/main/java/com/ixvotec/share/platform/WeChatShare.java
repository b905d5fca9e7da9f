/*
 * Sends a share to WeChat through the helper registered in ShareAuthRegistry rather than through
 * an Android send intent. shareContent builds the ShareParams, registers this object as the
 * registry's share callback and then calls send. onResponse clears that callback and reports 1 or
 * 0 to the game. Subclasses override only send, to pick the WeChat destination.
 */
package com.ixvotec.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixvotec.share.EPlatform;
import com.ixvotec.share.ShareContent;
import com.ixvotec.sharebase.ShareParams;
import com.ixvotec.sharebase.ShareAuthRegistry;
import com.ixvotec.sharebase.share.ShareResponseCallback;
import com.ixvotec.sharebase.share.WechatShareListener;

/** Shares to a WeChat chat through the WeChat helper; WeChat's answer is the share's result. */
public class WeChatShare extends BaseShare implements ShareResponseCallback {
    /**
     * The thumbnail's side in pixels; the picture is scaled to 120 by 120 whatever its aspect
     * ratio.
     */
    private static final int THUMB_SIZE = 120;

    public WeChatShare(Activity activity) {
        super(activity);
    }

    @Override
    public String getDestAppPkgName() {
        return EPlatform.WeChat.getPkgName();
    }

    @Override
    public void shareContent(ShareContent content) {
        mContent = content;
        WechatShareListener listener = ShareAuthRegistry.getInstance().getShareListener();
        // With no helper registered, the game hears 0 at once and nothing is sent.
        if (listener == null) {
            onShareResult(0);
            return;
        }
        ShareParams params = new ShareParams();
        params.setTitle(content.getTitle());
        params.setDesc(content.getDesc());
        params.setTargetUrl(content.getTargetUrl());
        // A share with a target address goes as that web page; its picture is only the thumbnail.
        params.setImagePath(TextUtils.isEmpty(content.getTargetUrl()) ? content.getImgPath() : null);
        if (!TextUtils.isEmpty(content.getImgPath())) {
            Bitmap picture = BitmapFactory.decodeFile(content.getImgPath());
            // decodeFile gives null for a file it cannot read or decode; the share then goes on
            // without a thumbnail.
            if (picture != null) {
                params.setThumb(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
            }
        }
        // Registered before send, so a response that comes during or after the send finds this
        // object. The registry keeps a single share callback, so a newer share replaces this one.
        ShareAuthRegistry.getInstance().setShareCallback(this);
        send(listener, params);
    }

    protected void send(WechatShareListener listener, ShareParams params) {
        listener.onShareWechat(mActivity, params);
    }

    @Override
    public void onResponse(int errCode) {
        // Cleared before reporting, so a later response is not delivered to this finished share.
        ShareAuthRegistry.getInstance().setShareCallback(null);
        // Any code other than SUCCESS, a cancel included, is reported as 0.
        onShareResult(errCode == SUCCESS ? 1 : 0);
    }
}
