package com.ixvotec.share.platform;

import android.app.Activity;

import com.ixvotec.share.EPlatform;

/** Shares to QQ, as a sent text and picture (its SDK is not in this build). */
public class QQShare extends BaseShare {
    public QQShare(Activity activity) {
        super(activity);
    }

    @Override
    public String getDestAppPkgName() {
        return EPlatform.QQ.getPkgName();
    }
}
