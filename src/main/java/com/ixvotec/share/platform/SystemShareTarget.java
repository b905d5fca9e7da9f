package com.ixvotec.share.platform;

import android.app.Activity;

/** Shares through the system chooser, to any app the user picks. */
public class SystemShareTarget extends BaseShare {
    public SystemShareTarget(Activity activity) {
        super(activity);
    }

    @Override
    public String getDestAppPkgName() {
        return null;
    }
}
