package com.ixvotec.share.platform;

import android.app.Activity;

import com.ixvotec.share.EPlatform;

/** Shares to Weibo, as a sent text and picture (its SDK is not in this build). */
public class SinaWeiboShare extends BaseShare {
    public SinaWeiboShare(Activity activity) {
        super(activity);
    }

    @Override
    public String getDestAppPkgName() {
        return EPlatform.Sina.getPkgName();
    }
}
