package com.ixvotec.share.platform;

import android.app.Activity;

import com.ixvotec.share.EPlatform;

/** Shares to Qzone, through the QQ app, as a sent text and picture (its SDK is not in this build). */
public class QzoneShare extends BaseShare {
    public QzoneShare(Activity activity) {
        super(activity);
    }

    @Override
    public String getDestAppPkgName() {
        return EPlatform.QQ.getPkgName();
    }
}
