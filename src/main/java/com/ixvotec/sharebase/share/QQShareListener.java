package com.ixvotec.sharebase.share;

import android.app.Activity;
import android.content.Intent;

import com.ixvotec.sharebase.ShareParams;

/**
 * QQ、QQ空间分享
 */
public interface QQShareListener {
    /**
     * 跳转到QQ分享
     */
    void shareToQQ(Activity activity, ShareParams params);

    /**
     * 跳转到QQ空间分享
     */
    void shareToQzone(Activity activity, ShareParams params);

    /**
     * Activity的onActivityResult返回处理
     */
    void onActivityResultForShare(int requestCode, int resultCode, Intent data);
}
